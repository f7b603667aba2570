/*
 * Commands sent to a host screen: switching tabs, replacing fragments, and showing or hiding the
 * tab host, action bar header, action menu, done button and message count. Only getMoveTabStatus
 * returns a value; every other method is a void command.
 */
package com.lannolor.beveryware.listeners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lannolor.beveryware.EverywareMainContainerFragment;
import com.lannolor.beveryware.widget.ChildFragment;

public interface HomeActivityInstructor
{
    void hideTabHost (boolean isHidden);
    void moveToTab (EverywareMainContainerFragment.Tabs tab);
    /**
     * This moveToTab overload also carries a Bundle, so arguments can travel with the tab switch.
     */
    void moveToTab (EverywareMainContainerFragment.Tabs tab, Bundle bundle);
    void setActionBarHeader (boolean hideActionBar, String screenTitle, String tagLine);
    /**
     * The flag tells the host whether the incoming fragment is a home-screen one, alongside its
     * tag.
     */
    void replaceFragment (boolean isHomeScreenFragment, String fragmentTag, Fragment fragment);
    void replaceMessageChatListFragment (String screenTitle, Fragment fragment);
    void setVisibleActionMenu (boolean isVisible);
    void hideDoneButton (boolean isVisible);
    void updateMessageCount ();
    void updateCurrentChildFragment (ChildFragment currentChildFragment);
    boolean getMoveTabStatus ();
    void moveToFirstFragment ();
    void dismissMessageCount (boolean dismiss);
}
