/*
 * Hosts the app's main screen: a drawer pane and a tabbed container fragment, plus a custom action
 * bar with a switch icon, a folding action menu, a done button and an unread-message counter.
 * Child fragments register through updateCurrentChildFragment, which hands them any pending
 * argument bundle and starts a background fetch of the consumer's messages; that fetch refreshes
 * the counter and the notification popup. Push-notification extras, read on each resume, pick a
 * tab, store a pending bundle or show an invite overlay. On supported OS versions it also sets up
 * proximity logging, asks for Bluetooth and runs a sighting scanner whose beacon sightings go to a
 * web service. Back presses and action-bar taps share one priority order: close the drawer, then
 * the fold menu, then the popup, then let the child fragment or the container step back.
 */
package com.lannolor.beveryware;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannolor.beveryware.contact.InviteOverlay;
import com.lannolor.beveryware.help.BEDialog;
import com.lannolor.beveryware.home.HomeScreenFragment;
import com.lannolor.beveryware.home.HorizontalMenuListFragment;
import com.lannolor.beveryware.home.gimbal_proximity.GeofenceAppService;
import com.lannolor.beveryware.home.gimbal_proximity.VisitManagerHandler;
import com.lannolor.beveryware.listeners.FoldAnimationListener;
import com.lannolor.beveryware.listeners.HomeActivityInstructor;
import com.lannolor.beveryware.listeners.NotifySlidePanelFragment;
import com.lannolor.beveryware.message.MessageList;
import com.lannolor.beveryware.message.MessagingChatList;
import com.lannolor.beveryware.universe.MyUniverse;
import com.lannolor.beveryware.universe.UniverseListViewFragment;
import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.beveryware.widget.FoldLayoutController;
import com.lannolor.beveryware.widget.FoldingLayout;
import com.lannolor.beveryware.widget.MessageNotifyLayout;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.AppointmentMessage;
import com.lannolor.services.proximity_pojo.ProximityTransmitterAttributes;
import com.lannolor.services.utils.Utils;
import com.ralrelix.logging.GimbalLogConfig;
import com.ralrelix.logging.GimbalLogLevel;
import com.ralrelix.proximity.ProximityError;
import com.ralrelix.proximity.ProximityListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BEverywareHomeActivity extends FragmentActivity implements HomeActivityInstructor, ProximityListener, VisitManagerHandler.OnReceivedSightingsListener {

    private static final String TAG = HomeScreenFragment.class.getSimpleName();
    private static final String ANDROID_VERSION_4_4_3 = "4.4.3";
    private static final String ANDROID_VERSION_4_4_4 = "4.4.4";
    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult matches on it to
     * recognise the answer.
     */
    private static final int REQUEST_ENABLE_BT = 1101;

    /**
     * Set by the constructor, so getInstance returns the most recently constructed activity and
     * null before any has been built.
     */
    private static BEverywareHomeActivity everywareHomeActivity;

    public static BEverywareHomeActivity getInstance() {
        return everywareHomeActivity;
    }

    public BEverywareHomeActivity() {
        everywareHomeActivity=this;
    }

    private static final String PROXIMITY_APP_ID = "YOUR_PROXIMITY_APP_ID";
    private static final String PROXIMITY_APP_SECRET = "YOUR_PROXIMITY_APP_SECRET";

    private static final String PLACE_EVENT_TYPE_AT = "AT";
    private ChildFragment childFragment;
    private EverywareMainContainerFragment everywareMainContainerFragment;
    private SlidePaneFragment slidePaneFragment;
    /**
     * Cached result of checkCurrentPageLevel: true while the container shows its home-screen
     * fragment. It starts true, and the switch-icon tap and the drawer-closed callback read it to
     * choose between drawer and back behaviour.
     */
    private boolean pageState = true;
    private DrawerLayout drawerLayout;
    private ImageView actionBarSwitchIcon;
    private ImageView actionBarMenuListIcon;
    private TextView msg_count_txt;
    private TextView actionBarHeaderText;
    private TextView doneTextView;
    private BEDialog.DialogAdapter menuListAdapter;
    private FoldingLayout foldingLayout;
    private FoldLayoutController foldLayoutController;
    /**
     * Shared in place with menuListAdapter, so refilling this list and calling
     * notifyDataSetChanged is enough to update the fold menu. Its size also gives the fold
     * animations their item count.
     */
    private ArrayList<BEDialog.DialogID> actionDialogIds = new ArrayList<>();
    private RelativeLayout overlayLayout;
    private RelativeLayout menu_heading_layout;
    /**
     * Pending argument bundle for the next child fragment to register; sendArgumentIFHaving
     * consumes it once and then clears it.
     */
    private Bundle fragmentArgument;
    /**
     * Set by either moveToTab overload and cleared by getMoveTabStatus, so it reports a tab switch
     * only once.
     */
    private boolean moveToTab;
    /**
     * Sighting scanner, created on the first supported resume and stopped in onDestroy.
     */
    private VisitManagerHandler manager;

    @Override
    public void updateCurrentChildFragment(ChildFragment fragment) {
        // Each newly shown child fragment becomes the target for back presses, menu selections and
        // activity results, and then it receives its arguments and triggers a fresh message-count
        // fetch.
        this.childFragment = fragment;
        Log.d("Home push child fragment inside if", "1");
        sendArgumentIFHaving(childFragment);
        this.collectConsumerMessageList();
    }

    @Override
    public void setVisibleActionMenu(boolean isVisible) {
        // The menu list is refilled from the child only when the icon becomes visible; hiding the
        // icon leaves the previous list in place.
        setVisibilityMenuListIcon(isVisible);
        if (isVisible)
            updateMenuList();
    }

    public String getChildFragmentName() {
        return childFragment.whoIAm();
    }

    @Override
    public void setActionBarHeader(boolean isDefault, String actionBarTitle, String actionBarTitleColor) {
        checkCurrentPageLevel();
        // checkCurrentPageLevel also stores the result in pageState, which the switch-icon handler
        // relies on later.
        setActionBarSwitchIcon(checkCurrentPageLevel());
        setHeader(isDefault, actionBarTitle, actionBarTitleColor);
    }

    @Override
    public void hideTabHost(boolean isToHide) {
        everywareMainContainerFragment.hideTabHostView(isToHide);
    }

    @Override
    public void hideDoneButton(boolean isToHide) {
        // The done button and the message counter swap places: when one is shown the other is
        // hidden.
        doneTextView.setVisibility((isToHide) ? View.GONE : View.VISIBLE);
        msg_count_txt.setVisibility((isToHide) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void replaceFragment(boolean isNormalAnimation, String fragmentTag, Fragment fragment) {
        everywareMainContainerFragment.replaceFragment(isNormalAnimation, fragmentTag, fragment);
    }

    @Override
    public void replaceMessageChatListFragment(String fragmentTag, Fragment fragment) {
        // If the chat list is already on screen, it is given the new fragment's arguments with the
        // flag false instead of a second copy being pushed.
        if (childFragment instanceof MessagingChatList) {
            childFragment.newArgumentReceived(false, fragment.getArguments());
        } else {
            everywareMainContainerFragment.replaceFragment(true, fragmentTag, fragment);
        }
    }

    @Override
    public void moveToTab(EverywareMainContainerFragment.Tabs tab) {
        moveToTab = true;
        everywareMainContainerFragment.moveToTab(tab);
    }

    @Override
    public boolean getMoveTabStatus() {
        // Read-and-clear: after moveToTab, the first call returns true and every later call
        // returns false until the next tab move.
        boolean tempStaus = moveToTab;
        moveToTab = false;
        return tempStaus;
    }

    @Override
    public void updateMessageCount() {
        collectConsumerMessageList();
    }

    @Override
    public void dismissMessageCount(boolean toDismiss) {
        msg_count_txt.setVisibility((toDismiss) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void moveToTab(EverywareMainContainerFragment.Tabs tab, Bundle bundle) {
        // The bundle is stored before the tab switch so that the fragment registering on the new
        // tab receives it through sendArgumentIFHaving.
        fragmentArgument = bundle;
        moveToTab = true;
        everywareMainContainerFragment.moveToTab(tab);
    }

    private void sendArgumentIFHaving(ChildFragment childFragment) {
        // A pending bundle is delivered with the flag true and cleared so that only one fragment
        // gets it; otherwise the fragment's own arguments are passed back with the flag false.
        if (fragmentArgument != null) {
            childFragment.newArgumentReceived(true, fragmentArgument);
            fragmentArgument = null;
        } else {
            childFragment.newArgumentReceived(false, childFragment.getArguments());
        }
    }

    @Override
    public void moveToFirstFragment() {
        everywareMainContainerFragment.moveToFirstTab();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everyware_home_activity);
        // initView must run first because initDrawerLayout, createPanel and
        // setActionBarItemClickListener all use the views and the fold controller it looks up.
        initView();
        initDrawerLayout();
        createPanel();
        setActionBarItemClickListener();
        // Gives the notification popup an empty message list up front; the real list arrives later
        // from collectConsumerMessageList.
        MessageNotifyLayout.popupDialog(this, this, new ArrayList<AppointmentMessage>());
        startService(new Intent(this, GeofenceAppService.class));
        Log.d("Device OS Version- "+ Build.VERSION.RELEASE,
                " ,Is Proximity feature available- " + isInstalledMinimumVersion4_4_3() +
                " ,isbluetooth enabled- " + Utils.isBluetoothEnabled(this));
        // Proximity logging and the Bluetooth prompt are only set up when
        // isInstalledMinimumVersion4_4_3 passes, for example release 4.4.4 or API 20 and above.
        if (isInstalledMinimumVersion4_4_3()) {
            initializeProximity(this);
            if(!Utils.isBluetoothEnabled(this))
                turnONBluetooth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are removed as they are read, so a later resume with the same intent does not
        // repeat the push action.
        FromPushNotification();
        // The null check keeps a single scanner across resumes; onPause does not stop it, only
        // onDestroy does.
        if(manager == null && isInstalledMinimumVersion4_4_3()) {
            manager = new VisitManagerHandler();
            manager.startScanning(this, this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.stopScanning();
        }
    }

    @Override
    public void serviceStarted() {
        Log.d(HomeScreenFragment.class.getSimpleName(), "serviceStarted");
    }

    @Override
    public void startServiceFailed(int errorCode, String message) {
        Log.e("HomeScreenFragment", "errorCode- "+errorCode + " ,serviceFailed because of " + message);
        // Only the Bluetooth-off error leads to a recovery step, which is the same enable prompt
        // that onCreate can show; other error codes are only logged.
        if(errorCode == ProximityError.PROXIMITY_BLUETOOTH_IS_OFF.getCode()){
            turnONBluetooth();
        }
    }

    private String getPushActionIDIntentValue() {
        // Returns null when the extra is absent, which FromPushNotification uses to skip all push
        // handling.
        String pushNotificationExtraKey = null;

        if (this.getIntent() != null && this.getIntent().hasExtra("ActionID")) {
            pushNotificationExtraKey = getIntent().getStringExtra("ActionID");
            Log.d("intent push got container activity - ", "" + getIntent().getStringExtra("ActionID"));
            getIntent().removeExtra("ActionID");
        }
        return pushNotificationExtraKey;
    }

    private String getPushSalesSiteIDIntentValue() {
        // Unlike the action ID, this defaults to empty rather than null, so the value put in the
        // case "7" bundle is never null.
        String pushNotificationExtraKey = "";

        if (this.getIntent() != null && this.getIntent().hasExtra("PlaceAPIID")) {
            pushNotificationExtraKey = getIntent().getStringExtra("PlaceAPIID");
            Log.d("intent push got container activity - ", "" + getIntent().getStringExtra("PlaceAPIID"));
            getIntent().removeExtra("PlaceAPIID");
        }
        return pushNotificationExtraKey;
    }

    private void FromPushNotification() {
        String pushNotificationExtraKey = getPushActionIDIntentValue();
        String pushSalesSiteID = getPushSalesSiteIDIntentValue();
        // Action IDs are matched case-insensitively. "1" opens the DEALS tab, "3" only stores a
        // pending bundle for the next child fragment, "4" opens MAIN_APPOINTMENTS, and "5" and "6"
        // show the invite overlay for business or category. "2" and any unknown value do nothing.
        if (pushNotificationExtraKey != null) {
            if (pushNotificationExtraKey.equalsIgnoreCase("1")) {
                moveToTab(EverywareMainContainerFragment.Tabs.DEALS);
            } else if (pushNotificationExtraKey.equalsIgnoreCase("2")) {

            } else if (pushNotificationExtraKey.equalsIgnoreCase("3")) {

                fragmentArgument = HorizontalMenuListFragment.createBundle();
            } else if (pushNotificationExtraKey.equalsIgnoreCase("4")) {

                moveToTab(EverywareMainContainerFragment.Tabs.MAIN_APPOINTMENTS);
            } else if (pushNotificationExtraKey.equalsIgnoreCase("5")) {
                InviteOverlay.getInstance()
                        .showSharingOverlay(this, InviteOverlay.InviteSourceArguments.ForBusiness);
            } else if (pushNotificationExtraKey.equalsIgnoreCase("6")) {
                InviteOverlay.getInstance().
                        showSharingOverlay(this, InviteOverlay.InviteSourceArguments.ForCategory);
            }
            else if(pushNotificationExtraKey.equalsIgnoreCase("7")){
                    // A static flag is set on the universe list before the HOME tab switch, and
                    // the sales site ID travels in a bundle keyed by the enum constant's name.
                    UniverseListViewFragment.isFromPush = true;
                    Log.i("Push received before", "11. Salessiteid- " + pushSalesSiteID);
                    Log.i("Push received before", "12. Salessiteid- " + pushSalesSiteID);
                    Bundle bundle = new Bundle();
                    bundle.putString(MyUniverse.MyUniverseArgument.SalesSiteIdFromPushNotification.name(), pushSalesSiteID);
                    moveToTab(EverywareMainContainerFragment.Tabs.HOME, bundle);

            }
        }
    }

    public void showMessage(Bundle bundle) {
        // Stores the bundle as the pending argument, so it reaches the next child fragment that
        // registers rather than the current one.
        fragmentArgument = bundle;
    }

    public void tellSlidePanelFragment() {
        if (childFragment != null && childFragment instanceof NotifySlidePanelFragment) {
            ((NotifySlidePanelFragment) childFragment).stopPopFragment();
        }
    }

    public void showMessageList() {
        if (childFragment != null) {
            // Skipped when the message list is already the current child, so it is not opened
            // twice.
            if (!(childFragment instanceof MessageList)) {
                childFragment.showMessageFragment();
            }
        }
    }

    public void showUniverseList() {
        if (childFragment != null) {
            childFragment.showMessageFragment();
        }
    }

    private void getHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lannolor.beveryware",
                    PackageManager.GET_SIGNATURES);
            // For each signing certificate, the SHA digest of its bytes is Base64-encoded, then
            // logged and shown as a toast.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("--------------KeyHash:------------", android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT));
                Toast.makeText(getApplicationContext(), android.util.Base64.encodeToString(md.digest(), Base64.DEFAULT), Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    private void temp() {
        HandlerThread handlerThread = new HandlerThread("") {
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
            }
        };
        handlerThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but only clears the stored welcome flag; once it is false, later
        // starts find nothing to do.
        showInitialWelcomeMessage();
    }

    @Override
    public void onBackPressed() {
        // closeDrawer returns false when it had to close an open drawer, so that back press does
        // only that. super.onBackPressed is never called here, so the activity's default back
        // handling never runs.
        if (closeDrawer()) {
            if (foldLayoutController.isFoldLayoutShowing()) {
                hideFoldAnimation(null);
            } else if (MessageNotifyLayout.popupWindow.isShowing()) {
                MessageNotifyLayout.popupWindow.dismiss();
            } else if (childFragment.onBackPressed()) {
                tellContainerFragment();
            }
        }
    }

    public EverywareMainContainerFragment.Tabs getCurrentSelectedTab() {
        return everywareMainContainerFragment.getCurrentTab();
    }

    public EverywareMainContainerFragment getEverywareMainContainerFragment() {
        return everywareMainContainerFragment;
    }

    private void tellContainerFragment() {
        if (everywareMainContainerFragment.getCurrentTab() == EverywareMainContainerFragment.Tabs.HOME) {
            // On the HOME tab, leaving the chat list pops the whole fragment stack; in every other
            // case only one step is popped.
            if (childFragment.whoIAm().equalsIgnoreCase(MessagingChatList.class.getSimpleName())) {
                everywareMainContainerFragment.popAllFragment();
            } else {
                everywareMainContainerFragment.onBackPress();
            }
        } else everywareMainContainerFragment.onBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the current child fragment first, whatever the request code,
        // and then the Bluetooth prompt result is checked here.
        if( childFragment != null) {
            childFragment.onActivityResult(requestCode, resultCode, data);
        }
        Log.d(TAG, "received callback for activity result with request code "+requestCode+" , result code "+resultCode+" , data "+data);

        if (requestCode == REQUEST_ENABLE_BT
                && resultCode == Activity.RESULT_OK) {
            // User enabled BT
            Log.d(TAG, "enabled BT. Start oauth session.");
        }
    }

    @Override
    public void receivedSightings(ProximityTransmitterAttributes proximityAttributes) {
        // Each sighting from the scanner becomes one background sales-site lookup.
        callGetSalesSiteByBeacon(proximityAttributes);
    }

    private void turnONBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    private void startProximityService() {

        Log.d(HomeScreenFragment.class.getSimpleName(), "startSession");
    }
    private void initializeProximity(Activity activity) {
        Log.d(TAG, "initializeProximity");

        // Sets the proximity SDK's log level to INFO and turns on file logging for this activity.
        GimbalLogConfig.setLogLevel( GimbalLogLevel.INFO );
        GimbalLogConfig.enableFileLogging( activity );
    }

    private void initView() {
        foldingLayout = (FoldingLayout) findViewById(R.id.action_bar_fold_layout);
        ListView menuListView = (ListView) findViewById(R.id.action_bar_menu_listView);
        // The fold controller wraps the menu list view; the adapter below fills that list from
        // actionDialogIds.
        assignFoldLayoutController(foldingLayout, menuListView);
        overlayLayout = (RelativeLayout) findViewById(R.id.inner_content_layout);
        menu_heading_layout = (RelativeLayout) findViewById(R.id.menu_heading_layout);
        TextView menu_close_icon = (TextView) findViewById(R.id.menu_close_icon);
        menu_close_icon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideFoldAnimation(null);
                    }
                }
        );
        menuListAdapter = new BEDialog.DialogAdapter(this, actionDialogIds);
        menuListView.setAdapter(menuListAdapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.pane);
        actionBarSwitchIcon = (ImageView) findViewById(R.id.action_bar_switch);
        action_bar_heading_image = (ImageView)findViewById(R.id.action_bar_heading_image);
        actionBarMenuListIcon = (ImageView) findViewById(R.id.action_bar_menu_list_icon);
        doneTextView = (TextView) findViewById(R.id.done_text);
        // The done button starts hidden; hideDoneButton shows it later.
        doneTextView.setVisibility(View.GONE);
        msg_count_txt = (TextView) findViewById(R.id.action_bar_msg_count_txt);
        actionBarHeaderText = (TextView) findViewById(R.id.action_bar_heading_text);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected menu ID is passed through the fold-hide callback, so the child
                // receives it only after the fold animation ends.
                hideFoldAnimation(actionDialogIds.get(i));
            }
        });
        msg_count_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        msg_count_txt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener returns false, so after it runs on ACTION_UP the click listener
                // set in setActionBarItemClickListener also fires for the same tap.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The text comes from setMessageCount: a count of 0 opens the message list,
                    // and any other count toggles the notification popup.
                    if (msg_count_txt.getText().toString().equalsIgnoreCase("0")) {
                        moveToMessageFragment();
                    } else showAllNotificationDialog(v);
                }
                return false;
            }
        });
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tellContainerFragment();
            }
        });
    }

    private void moveToMessageFragment() {
        everywareMainContainerFragment.startFragment("Messaging", new MessageList());
    }

    private void updateMenuList() {
        if (childFragment != null) {
            // Done only while a child fragment exists; with none, the previous menu entries stay
            // as they are.
            actionDialogIds.clear();
            childFragment.collectNewMenuList(actionDialogIds);
            menuListAdapter.notifyDataSetChanged();
        }
    }

    private void setVisibilityMenuListIcon(boolean isVisible) {
        actionBarMenuListIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void createPanel() {
        createFragments();
        // Both panes are added only if the activity is not finishing. commitAllowingStateLoss lets
        // the adds go through even after state has been saved, at the cost of them not being
        // restored.
        if (!isFinishing()) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.pane1, slidePaneFragment, "pane1").commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.pane2, everywareMainContainerFragment, "pane2").commitAllowingStateLoss();

        }
    }

    private void createFragments() {
        createContainerFragment();
        createSliderFragment();
        // Menu items picked in the slide pane are routed to the container fragment, so the
        // container must exist before this call.
        slidePaneFragment.setMenuItemClickListener(everywareMainContainerFragment);
    }

    private void createContainerFragment() {
        everywareMainContainerFragment = new EverywareMainContainerFragment();
    }

    private void createSliderFragment() {
        // An existing slide pane is reused, but it always receives the current drawerLayout; the
        // container fragment, by contrast, is recreated on every call.
        if (slidePaneFragment == null) {
            slidePaneFragment = new SlidePaneFragment();
        }
        slidePaneFragment.setDrawerLayout(drawerLayout);
    }

    private void showInitialWelcomeMessage() {
        if (SharedPreferenceData.getInstance(this).isNeedToShowWelcomeMsg()) {
            SharedPreferenceData.getInstance(this).setShowWelcomeMessage(false);
        }
    }

    private void setMessageCount(int count) {
        // The counter holds the number as plain text, for example "3"; the touch handler compares
        // that text against "0".
        msg_count_txt.setText(count + "");
    }

    private boolean checkCurrentPageLevel() {
        // True when the container reports its home-screen fragment; stored in pageState for the
        // action-bar handlers.
        pageState = everywareMainContainerFragment.isHomeScreenFragment();
        Log.d("pageState is ", "" + pageState);
        return pageState;
    }

    private void setActionBarSwitchIcon(boolean isFirstPage) {
        // On the first page the drawer can be swiped open and the icon shows the menu; on deeper
        // pages the drawer is locked closed and the icon becomes a back arrow.
        drawerLayout.setDrawerLockMode((isFirstPage) ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        actionBarSwitchIcon.setImageResource((isFirstPage) ? R.drawable.menu_release_icon : R.drawable.back_btn);
    }
    private ImageView action_bar_heading_image;
    private void setHeader(boolean isDefaultHeader, String actionBarTitle, String actionBarTitleColor) {
        if (isDefaultHeader) {
            actionBarHeaderText.setVisibility(View.GONE);
            action_bar_heading_image.setVisibility(View.VISIBLE);
        } else {
            actionBarHeaderText.setText(actionBarTitle);
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
            // so non-default headers need a valid color such as "#FF0000".
            actionBarHeaderText.setTextColor(Color.parseColor(actionBarTitleColor));
            actionBarHeaderText.setVisibility(View.VISIBLE);
            action_bar_heading_image.setVisibility(View.GONE);
        }
    }

    private void setActionBarItemClickListener() {
        actionBarSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap priority: an open popup is dismissed first; otherwise the first page toggles
                // the drawer and deeper pages run the same back step as the done button.
                if (MessageNotifyLayout.popupWindow.isShowing()) {
                    MessageNotifyLayout.popupWindow.dismiss();
                } else if (pageState) {
                    doOpenOrCloseDrawer();
                } else {
                    if (childFragment.onBackPressed()) {
                        tellContainerFragment();
                    }
                }
            }
        });
        // This replaces the empty click listener set in initView. A tap acts only if the drawer
        // was already closed; if it was open, the tap just closes it.
        msg_count_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeDrawer()) {
                    everywareMainContainerFragment.onActionBarMessageIconClicked(v);
                }
            }
        });
        actionBarMenuListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeDrawer()) {
                    // With the drawer closed, the tap dismisses the popup or toggles the fold
                    // menu, and the container is notified of the click in each case.
                    if (MessageNotifyLayout.popupWindow.isShowing()) {
                        MessageNotifyLayout.popupWindow.dismiss();
                    } else if (!foldLayoutController.isFoldLayoutShowing()) {
                        showFoldAnimation(11);
                    } else {
                        hideFoldAnimation(null);
                    }
                    everywareMainContainerFragment.onActionBarMenuListIconClicked(v);
                }
            }
        });
    }

    private void initDrawerLayout() {
        // pageState is still true here, so the drawer starts unlocked with the menu icon; the
        // explicit unlock that follows repeats that state.
        setActionBarSwitchIcon(pageState);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // While the drawer slides or is open the switch icon shows the selected state; on
                // close it goes back to the menu or back icon that matches pageState.
                actionBarSwitchIcon.setImageResource(R.drawable.menu_selected_icon);
            }

            @Override
            public void onDrawerOpened(View view) {
                actionBarSwitchIcon.setImageResource(R.drawable.menu_selected_icon);
            }

            @Override
            public void onDrawerClosed(View view) {
                actionBarSwitchIcon.setImageResource((pageState) ? R.drawable.menu_release_icon : R.drawable.back_btn);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    private void doOpenOrCloseDrawer() {
        // Acts as a toggle: an open drawer is only closed, and a closed drawer is opened.
        if (closeDrawer()) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private boolean closeDrawer() {
        // Returns true if the drawer was already closed. Callers use it as a gate, so a tap or
        // back press made while the drawer is open only closes it.
        boolean isDrawerClosed = true;
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            isDrawerClosed = false;
        }
        return isDrawerClosed;
    }



    public void collectConsumerMessageList() {
        // The fetch runs on AsyncTask's thread-pool executor, so overlapping calls from fragment
        // changes can run in parallel.
        new BackgroundService() {

            @Override
            public Object doItBg(Object... params) {
                return WebServiceGateway
                    .getInstance()
                    .getNewMessagesForConsumer(BEverywareHomeActivity.this)
                    .getListData();
            }

            @Override
            public void doAfter(Object obj) {
                // A null result changes nothing, so the counter and popup keep their previous
                // values.
                if(obj != null){
                    ArrayList<AppointmentMessage> data = (ArrayList<AppointmentMessage>)obj;
                    sortArrayList(data);
                    // The counter shows the full list size, for example "5" for five messages, and
                    // the popup is rebuilt with the sorted list.
                    setMessageCount(data.size());
                    MessageNotifyLayout.popupDialog(BEverywareHomeActivity.this, BEverywareHomeActivity.this, data);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sortArrayList(ArrayList<AppointmentMessage> data) {
        Collections.sort(data, new Comparator<AppointmentMessage>() {
            @Override
            public int compare(AppointmentMessage data1, AppointmentMessage data2) {
                // Order is decided entirely by Utils.compareDate on the two timestamps.
                return Utils.compareDate(data1.getTimeStamp(), data2.getTimeStamp());
            }
        });
    }

    private void showAllNotificationDialog(View v) {
        Log.d("popup window", "level 0");
        // Toggles the popup, which is anchored below the counter view and offset 1 pixel right and
        // 5 pixels up.
        if (MessageNotifyLayout.popupWindow.isShowing()) {
            MessageNotifyLayout.popupWindow.dismiss();
        } else {
            Log.d("popup window", "level 1");

            MessageNotifyLayout.popupWindow.showAsDropDown(v, 1, -5);
        }
    }

    private void assignFoldLayoutController(FoldingLayout foldingLayout, ViewGroup innerLayout) {
        foldLayoutController = new FoldLayoutController(this, foldingLayout, innerLayout, null);
        // The fold animation is split into nine folds over the menu list.
        foldLayoutController.setNumberOfFolds(9);
    }

    private void showFoldAnimation(int innerLayoutHeight) {
        // An empty menu never unfolds. If the menu is already showing, it is folded away, but the
        // overlay is left as it is.
        if (actionDialogIds.size() > 0) {
            if (foldLayoutController.isFoldLayoutShowing()) {
                foldLayoutController.hideFoldAnimation(actionDialogIds.size(), null);
            } else {
                foldLayoutController.showFoldAnimation(actionDialogIds.size(), null);
                enableOverLayLayout(true);
            }
        }
    }

    /**
     * Does nothing unless the menu is showing. The overlay is hidden right away, while the child's
     * OnMenuItemSelected waits for the end of the fold animation and is skipped for a null ID.
     */
    private void hideFoldAnimation(final BEDialog.DialogID dialogID) {
        if (foldLayoutController.isFoldLayoutShowing()) {
            foldLayoutController.hideFoldAnimation(actionDialogIds.size(), new FoldAnimationListener() {
                @Override
                public void foldAnimationStarted() {

                }

                @Override
                public void foldAnimationEnd() {
                    if(dialogID!=null && childFragment!=null)
                        childFragment.OnMenuItemSelected(dialogID);
                }
            });
            enableOverLayLayout(false);

        }
    }

    private void enableOverLayLayout(boolean isEnable) {
        menu_heading_layout.setVisibility((isEnable) ? View.VISIBLE : View.GONE);
        overlayLayout.setVisibility((isEnable) ? View.VISIBLE : View.GONE);
        // A tap on the dimmed overlay hides it and folds the menu away; the listener is reattached
        // on every call.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableOverLayLayout(false);
                hideFoldAnimation(null);
            }
        });
    }

    private void showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // Without a listener the dialog has a single OK button that just dismisses it. With one,
        // Cancel dismisses it and OK runs the listener.
        if (listener == null) {
            alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } else {
            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.setNeutralButton("OK ", listener);
        }
        // Showing is skipped once the activity is finishing, because a dialog cannot be attached
        // to a window that is going away.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /*This method is to check if Android device support Proximity SDK or not*/
    private static boolean isInstalledMinimumVersion4_4_3() {

        // Release strings are matched by substring, so "4.4.3" and "4.4.4" pass even on API 19.
        // Other devices need API 20 or later: for example, 4.4.2 on API 19 fails.
        if (Build.VERSION.RELEASE.contains(ANDROID_VERSION_4_4_3) || Build.VERSION.RELEASE.contains(ANDROID_VERSION_4_4_4) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            return true;
        else
            return false;

    }

    public void callGetSalesSiteByBeacon(final ProximityTransmitterAttributes attributes) {
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                // The lookup runs on a pool thread; doAfter ignores the returned data, so any
                // effect comes from the gateway call itself.
                return WebServiceGateway.getInstance()
                        .getSalesSiteObjectByBeacon(BEverywareHomeActivity.this, attributes)
                        .getData();
            }

            @Override
            public void doAfter(Object object) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void callGetSalesSiteIDByPlaceID(final String name, final String attributes) {
        new BackgroundService() {
            @Override
            public Object doItBg(Object... params) {
                // Same pattern as the beacon lookup, keyed by the two given strings instead; the
                // result is also ignored in doAfter.
                return WebServiceGateway.getInstance()
                        .getSalesSiteObjectByPlaceID(BEverywareHomeActivity.this, name, attributes)
                        .getData();
            }

            @Override
            public void doAfter(Object object) {

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


}
