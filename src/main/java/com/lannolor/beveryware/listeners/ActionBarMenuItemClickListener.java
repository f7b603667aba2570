/*
 * Callbacks for taps on menu and action-bar controls, each receiving the tapped View, with the
 * profile-image and my-profile callbacks also receiving a Fragment.
 */
package com.lannolor.beveryware.listeners;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Every method returns void, so each handler can act only through side effects on the implementer.
 */
public interface ActionBarMenuItemClickListener {
    void onClickSignOut(View view);
    void onClickSetting(View view);
    void onClickTermAndCondition(View view);
    void onClickPaymentMethods(View view);
    void onClickSendFeedback(View view);
    void onClickRateApp (View view);
    void onClickConsumerProfileImage(View targetView, Fragment fragment);
    void onClickMessageCount (View view);
    void onClickBackTrackButton(View view);
    void onClickMyProfile (View view, Fragment fragment);
    void onClickViewTutorial(View view);
    void onClickMenuList(View view);
    void onClickOverlayHiderLayout(View view);
    void onClickMenuCloseBtn(View view);
}
