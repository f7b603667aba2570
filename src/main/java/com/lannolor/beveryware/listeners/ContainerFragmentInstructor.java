/*
 * Callbacks a container gets about child fragments and action-bar icon taps, plus a home-screen
 * query.
 */
package com.lannolor.beveryware.listeners;

import android.view.View;

public interface ContainerFragmentInstructor {
    void newChildFragmentOpened();
    void onActionBarMenuListIconClicked(View view);
    void onActionBarMessageIconClicked(View view);
    boolean isHomeScreenFragment();
}
