/*
 * Hosts the main tabbed screen and routes navigation to whichever tab is showing. setupTabs gives
 * a FragmentTabHost five tabs, each a TabFragmentContainer tagged with a Tabs name. Navigation
 * methods look up the current tab's container by that tag in the activity's support fragment
 * manager and delegate replace, pop and back steps to it. The currentTab field, updated by both a
 * touch listener and the tab-change listener, lets a second tap on the selected tab pop it to its
 * root. Views are bound in onActivityCreated, so methods using mTabHost need that to have run
 * first.
 */
package com.lannolor.beveryware;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.lannolor.beveryware.listeners.ActionBarMenuItemClickListener;
import com.lannolor.beveryware.listeners.ContainerFragmentInstructor;
import com.lannolor.beveryware.login.SignInActivity;
import com.lannolor.beveryware.login.SocialMediaActivity;
import com.lannolor.beveryware.tutorials.TutorialsActivity;
import com.lannolor.beveryware.widget.CustomFragment;
import com.lannolor.beveryware.widget.TabFragmentContainer;
import com.lannolor.services.service.IntentServiceHelper;
import com.lannolor.services.service.WebServiceResponse;
import com.facebook.Session;

public class EverywareMainContainerFragment extends CustomFragment implements ActionBarMenuItemClickListener, ContainerFragmentInstructor {

    /**
     * Each constant's name is both a tab tag and the fragment tag of that tab's container, so
     * renaming a constant changes the lookup key used throughout this class.
     */
    public enum Tabs {
        HOME,
        MAIN_APPOINTMENTS,
        BUSINESS_NEAR_YOU,
        DEALS,
        CONTACTS,
        UNIVERSE;


    }

    private FragmentTabHost mTabHost;
    /**
     * Last tab touched or selected; compared on finger lift to detect a re-tap of the tab already
     * showing.
     */
    private Tabs currentTab;

    /**
     * Frame that holds tab content; hideTabHostView resizes it through its bottom margin.
     */
    private FrameLayout contentLayout;

    /**
     * Runs only once the view exists. setupTabs re-reads the tab host from getView(), which is the
     * same view passed here.
     */
    private void initView(View view) {
        contentLayout = (FrameLayout) view.findViewById(R.id.realtabcontent);
        mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        setupTabs(getView());
    }

    public EverywareMainContainerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.everyware_container_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Tab setup needs getActivity() for the fragment manager, so it runs here, and only when a
        // view was created.
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            initView(getView());
        }
    }

    @Override
    protected void onSuccessDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    @Override
    protected void onFailureDataReceived(IntentServiceHelper.Method method, WebServiceResponse response) {

    }

    /**
     * True only when the HOME tab is selected and its container is at its first fragment. It
     * returns false before the tabs exist, on any other tab, or when the container is not found.
     */
    @Override
    public boolean isHomeScreenFragment() {

        if (mTabHost != null && mTabHost.getCurrentTabTag() != null && mTabHost.getCurrentTabTag().equalsIgnoreCase(Tabs.HOME.name())) {
            TabFragmentContainer containerFragment = getCurrentTabFragmentContainer();
            if (containerFragment != null) {
                return containerFragment.isFirstFragment();
            }

        }
        return false;
    }

    /**
     * FragmentTabHost adds each tab's fragment under its tab tag to the manager given in setup,
     * which is the activity's manager, so this lookup finds the current container.
     */
    private TabFragmentContainer getCurrentTabFragmentContainer() {
        return (TabFragmentContainer) getActivity().getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    @Override
    public void newChildFragmentOpened() {

    }

    /**
     * status true hides the tab strip and drops the bottom margin so content fills the screen.
     * status false restores a tab_host_height bottom margin so content stops above the tabs. The
     * isAdded check avoids calling getResources() on a detached fragment, which throws
     * IllegalStateException.
     */
    public void hideTabHostView(boolean status) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        if (isAdded()) {
            params.setMargins(0, 0, 0, status ? 0 : ((int) getResources().getDimension(
                    R.dimen.tab_host_height)));
            contentLayout.setLayoutParams(params);
            mTabHost.getTabWidget().setVisibility(status ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * startFragment and the get*Fragment factories are inherited; each start* helper passes a
     * fixed label string along with its fragment.
     */
    private void startTermsAndConditionsFragment() {

        startFragment("Terms and Conditions", getTermsAndConditionsFragment(true));

    }

    /**
     * The tutorial opens as a separate activity, outside any tab's fragment stack.
     */
    private void startViewTutorial() {

        Intent intent = new Intent(getActivity(), TutorialsActivity.class);
        startActivity(intent);
    }

    private void startProfileFragment(SlidePaneFragment slidePaneFragment) {
        startFragment("My Profile", getProfileFragment(slidePaneFragment));
    }

    private void startSettingsFragment() {
        startFragment("Settings", getSettingsFragment());
    }

    private void startPaymentFragment() {
        startFragment("Payment Method", getPaymentFragment());
    }

    private void startFeedbackFragment() {
        startFragment("Feedback", getSendFeedbackFragment());
    }

    /**
     * The container learns which tab it serves from this argument, keyed by
     * TabFragmentContainer.ARG.FragmentTabTagName.
     */
    private Bundle createBundle(String val) {
        Bundle bundle = new Bundle();
        bundle.putString(TabFragmentContainer.ARG.FragmentTabTagName.toString(), val);
        return bundle;
    }

    /**
     * Tabs.valueOf throws IllegalArgumentException for a tag that is not a constant name, so call
     * this only after setupTabs has created the tabs.
     */
    public Tabs getCurrentTab() {

        return Tabs.valueOf(mTabHost.getCurrentTabTag());
    }

    /**
     * The tab tag comes from toString(), which for this enum equals name(), matching the tags used
     * by the lookups and by valueOf. The indicator has an empty label and shows only the drawable
     * selector.
     */
    private void addTab(Tabs tapSec, int dr) {
        mTabHost.addTab(
                mTabHost.newTabSpec(tapSec.toString()).setIndicator("", getResources().getDrawable(dr)),
                TabFragmentContainer.class, createBundle(tapSec.name()));
    }

    private void setupTabs(View rootView) {
        mTabHost = (FragmentTabHost) rootView.findViewById(android.R.id.tabhost);
        mTabHost.setup(getActivity(), getActivity().getSupportFragmentManager(),
                R.id.realtabcontent);

        addTab(Tabs.HOME, R.drawable.home_icon_selector);

        // Touch listeners are attached by child index, so each index must match the order of the
        // addTab calls: HOME 0, MAIN_APPOINTMENTS 1, BUSINESS_NEAR_YOU 2, DEALS 3, UNIVERSE 4.
        addTabClickListener(0, Tabs.HOME);
        addTab(Tabs.MAIN_APPOINTMENTS, R.drawable.main_appintment_icon_selector);
        addTabClickListener(1, Tabs.MAIN_APPOINTMENTS);

        addTab(Tabs.BUSINESS_NEAR_YOU, R.drawable.mapping_icon_selector);
        addTabClickListener(2, Tabs.BUSINESS_NEAR_YOU);

        addTab(Tabs.DEALS, R.drawable.daily_deals_selector);
        addTabClickListener(3, Tabs.DEALS);

        addTab(Tabs.UNIVERSE, R.drawable.favorite_icon_selector);
        addTabClickListener(4, Tabs.UNIVERSE);

        // The bound of 5 equals the number of tabs added above; adding or removing a tab means
        // changing it too.
        for (int i = 0; i < 5; i++) {
            mTabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.tab_indicator);
        }

        // Strip and dividers are turned off so only the tab_indicator backgrounds mark the
        // selection.
        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.getTabWidget().setDividerDrawable(null);

        setTabChangeListener();

    }

    private void addTabClickListener(int pos, final Tabs newTab) {
        mTabHost.getTabWidget().getChildAt(pos)
                .setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Example: with HOME showing, lifting on HOME pops HOME to its root, while
                        // lifting on DEALS only records DEALS. Returning false lets the widget
                        // still handle the touch and switch tabs.
                        if (event.getAction() == MotionEvent.ACTION_UP) {

                            // Tapping the already selected tab returns it to its first fragment
                            if (currentTab == newTab) {
                                popAllFragment();
                            }
                            currentTab = newTab;
                        }

                        return false;
                    }
                });
    }

    private void setTabChangeListener() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Keeps currentTab in step with changes made without a touch, such as moveToTab.
                currentTab = Tabs.valueOf(tabId);
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(Tabs.HOME.name());
                if (fragment instanceof TabFragmentContainer) {
                }
            }
        });

    }

    /**
     * Pushes the fragment onto the current tab's stack through its container. Any exception, such
     * as a failed cast, is printed and swallowed, so the caller gets no signal when nothing
     * happened.
     */
    public void replaceFragment(boolean isNormalAnimation, String tagName, Fragment fragment) {
        try {
            String fragmentTagName = mTabHost.getCurrentTabTag();

            TabFragmentContainer containerFragment = (TabFragmentContainer) getActivity().getSupportFragmentManager().findFragmentByTag(fragmentTagName);
            if (containerFragment != null) {
                containerFragment.replaceFragment(isNormalAnimation, tagName, fragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Selecting the tab already shown pops it to its root; switching to another tab leaves that
     * tab's stack as it was.
     */
    public void moveToTab(Tabs tabs) {

        if (mTabHost.getCurrentTabTag().equalsIgnoreCase(tabs.name())) {
            popAllFragment();
        } else {
            mTabHost.setCurrentTabByTag(tabs.toString());
        }
    }

    /**
     * Pops the current tab's container to its first fragment; the selected tab does not change.
     */
    public void moveToFirstTab() {

        TabFragmentContainer containerFragment = (TabFragmentContainer) getActivity().getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
        if (containerFragment != null) {
            containerFragment.popAllFragment();
        }
    }

    public void popAllFragment() {
        String tagNames = mTabHost.getCurrentTabTag();
        TabFragmentContainer containerFragment = (TabFragmentContainer) getActivity().getSupportFragmentManager().findFragmentByTag(tagNames);
        if (containerFragment != null) {
            containerFragment.popAllFragment();
        }
    }

    /**
     * Returns true only when the current container popped a fragment. At a tab's root it shows the
     * leave dialog on HOME, or switches to HOME on any other tab, and returns false in both cases.
     * It also returns false when no container is found. For example, pressing back at the root of
     * DEALS selects HOME and returns false.
     */
    public boolean onBackPress() {

        String tagNames = mTabHost.getCurrentTabTag();
        TabFragmentContainer containerFragment = (TabFragmentContainer) getActivity().getSupportFragmentManager().findFragmentByTag(tagNames);
        if (containerFragment != null) {
            boolean isPopFragment = containerFragment.popFragment();
            if (!isPopFragment) {
                if (tagNames.equalsIgnoreCase(Tabs.HOME.toString())) {
                    exitConfirmDialog(false);
                } else {
                    moveToTab(Tabs.HOME);
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. "Yes" resets the welcome-message
     * flag, clears search history and finishes the activity. With moveToSignIN set, it also clears
     * the Facebook session, marks the user logged out and opens SignInActivity with
     * NeedToClearCache set to true.
     */
    public void exitConfirmDialog(final boolean moveToSignIN) {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setMessage("Are you sure you want to leave Everyware?");
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getSharedPreference().setShowWelcomeMessage(true);
                getSharedPreference().clearSearchHistory();

                // finish() only schedules the activity to close, so getActivity() is still usable
                // for the sign-in launch below.
                getActivity().finish();

                if (moveToSignIN) {
                    clearFacebookSessionAndCache();
                    getSharedPreference().updateLogINStatus(false);


                    getActivity().startActivity(
                            new Intent(getActivity(),
                                    SignInActivity.class)
                                    .putExtra(
                                            SocialMediaActivity.SocialMediaActivityArgument.NeedToClearCache
                                                    .name(), true));
                }

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();

    }

    /**
     * With an active session, tokens are cleared only if that session is still open. With none, a
     * new session is created for the activity, made active and closed at once, so its token
     * information is cleared as well.
     */
    private void clearFacebookSessionAndCache() {
        Session session = Session.getActiveSession();

        Log.d("clearFacebookSessionAndCache","inside method outside");
        if (session != null) {
            if (!session.isClosed()) {
                Log.d("clearFacebookSessionAndCache","1. inside method inside");
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(getActivity());
            Session.setActiveSession(session);
            Log.d("clearFacebookSessionAndCache","2. inside method inside");
            session.closeAndClearTokenInformation();
        }

    }

    @Override
    public void onActionBarMessageIconClicked(View view) {

    }

    @Override
    public void onActionBarMenuListIconClicked(View view) {

    }

    /**
     * The fragment passed in must be a SlidePaneFragment; any other type makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onClickConsumerProfileImage(View view, Fragment fragment) {

        startProfileFragment((SlidePaneFragment) fragment);
    }

    @Override
    public void onClickMyProfile(View view, Fragment fragment) {

        startProfileFragment((SlidePaneFragment) fragment);
    }

    @Override
    public void onClickSetting(View view) {

        startSettingsFragment();
    }

    @Override
    public void onClickPaymentMethods(View view) {

        startPaymentFragment();
    }

    @Override
    public void onClickSignOut(View view) {

        exitConfirmDialog(true);
    }

    @Override
    public void onClickViewTutorial(View view) {

        startViewTutorial();
    }

    @Override
    public void onClickSendFeedback(View view) {

        startFeedbackFragment();
    }

    /**
     * Tries the market URI first. If no activity can handle it, it retries with the web store
     * page, and an exception from that second attempt is not caught.
     */
    @Override
    public void onClickRateApp(View view) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri
                .parse("market://details?id=com.lannolor.beveryware"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id=com.lannolor.beveryware"));
            startActivity(intent);
        }

    }

    @Override
    public void onClickTermAndCondition(View view) {

        startTermsAndConditionsFragment();
    }

    @Override
    public void onClickMessageCount(View view) {

    }

    @Override
    public void onClickMenuList(View view) {

    }

    @Override
    public void onClickOverlayHiderLayout(View view) {

    }

    @Override
    public void onClickMenuCloseBtn(View view) {

    }


    /**
     * Does nothing when the current tab is at its first fragment; otherwise it hands the step to
     * the activity's back handling.
     */
    @Override
    public void onClickBackTrackButton(View backImage) {

        String tagNames = mTabHost.getCurrentTabTag();
        TabFragmentContainer containerFragment = (TabFragmentContainer) getActivity().getSupportFragmentManager().findFragmentByTag(tagNames);

        if (!containerFragment.isFirstFragment()) {
            getActivity().onBackPressed();
        }
    }

}
