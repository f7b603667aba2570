/*
 * Full-screen launch screen that waits two seconds and then opens the home, tutorial or sign-in
 * screen depending on stored preferences. The wait runs on a background thread and posts the
 * launch back through handler. The stopped and launchPending flags hold the launch back while the
 * activity is not visible, and onStart replays it. For a logged-in user, startNextActivity copies
 * the stored IDs into the WebServiceGateway singleton and passes the ActionID and PlaceAPIID
 * extras of the launching intent on to the home screen.
 */
package com.lannolor.beveryware;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lannolor.beveryware.login.SignInActivity;
import com.lannolor.beveryware.tutorials.TutorialsActivity;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.urbanairship.google.PlayServicesUtils;

public class MainActivity extends ActionBarActivity {
    /**
     * Created on the main thread when the activity is built, so runnables posted from the sleeper
     * thread run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * True from onStop until the next onStart; the delayed launch checks it so that no activity is
     * started while this one is hidden.
     */
    private boolean stopped;
    /**
     * Set when the two-second delay ends while the activity is stopped; onStart clears it and
     * performs the launch then.
     */
    private boolean launchPending;

    @Override
    protected void onStart() {
        super.onStart();
        if(PlayServicesUtils.isGooglePlayStoreAvailable()){
            // Allow the user to handle any errors
            PlayServicesUtils.handleAnyPlayServicesError(MainActivity.this);
        }
        // Reset before the pending check so a launch replayed here is not deferred again.
        stopped = false;
        if (launchPending) {
            launchPending = false;
            startNextActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content; Android
        // throws if it is requested afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);


        // Added only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding another would duplicate it. commitAllowingStateLoss avoids
        // the exception thrown when state has already been saved.
        if (savedInstanceState == null&&!this.isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commitAllowingStateLoss();
        }
        // Sleeps off the main thread so the UI stays responsive. A new timer starts on every
        // onCreate, including recreation.
        new Thread(new Runnable() {

            public void run() {
                try {
                    Thread.sleep(2000);
                    handler.post(new Runnable() {
                        public void run() {
                            // An activity that is already finishing launches nothing.
                            if (isFinishing()) return;
                            if (stopped) {
                                launchPending = true;
                                return;
                            }
                            startNextActivity();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the ActionID extra of the launching intent, or null when there is no intent or the
     * extra is absent.
     */
    private String getPushActionIDIntentValue() {
        String actionID = null;
        if (getIntent() != null){
            Log.d("intent push got mainactivity - " ,""+ getIntent().getStringExtra("ActionID"));
            actionID = getIntent().getStringExtra("ActionID");
        }
        return actionID;
    }
    private String getPushSalesSiteIDIntentValue() {
        String pushSalesSiteID = null;
        if (getIntent() != null){
            Log.d("intent push got mainactivity - " , "" + getIntent().getStringExtra("PlaceAPIID"));
            pushSalesSiteID = getIntent().getStringExtra("PlaceAPIID");
        }

        return pushSalesSiteID;
    }


    /**
     * Chooses the next screen and starts it. A logged-in user goes to the home screen. Otherwise,
     * while isFreshInstall is false, the flag is set to true and the tutorial opens with canAuto,
     * so it is shown only once. After that, sign-in opens.
     */
    private void startNextActivity(){
        getPushActionIDIntentValue();
        Intent intent;
        if(SharedPreferenceData.getInstance(MainActivity.this).getLoginStatus()){
            WebServiceGateway.getInstance().setConsumerProfileID(SharedPreferenceData.getInstance(MainActivity.this).getConsumerProfileID());
            WebServiceGateway.getInstance().setUserID(SharedPreferenceData.getInstance(MainActivity.this).getUserID());
            Log.d("main activity app id", "" + SharedPreferenceData.getInstance(MainActivity.this).getApp_ID());
            // Registers the push token only when a non-empty App_ID is stored.
            if(!SharedPreferenceData.getInstance(MainActivity.this).getApp_ID().isEmpty())WebServiceGateway.getInstance().addDevicePushNotificationToken(MainActivity.this, SharedPreferenceData.getInstance(MainActivity.this).getApp_ID());
            intent = new Intent(MainActivity.this,BEverywareHomeActivity.class);
            // Both extras are null when the app was not opened with them, and are passed on as
            // null.
            intent.putExtra("ActionID", getPushActionIDIntentValue());
            intent.putExtra("PlaceAPIID", getPushSalesSiteIDIntentValue());
        }
        else {
            if(!SharedPreferenceData.getInstance(MainActivity.this).isFreshInstall()){
                SharedPreferenceData.getInstance(MainActivity.this).setFreshInstall(true);
                intent = new Intent(MainActivity.this,TutorialsActivity.class).putExtra("canAuto",true);
            }
            else{
                intent = new Intent(MainActivity.this,SignInActivity.class);
            }


        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }

}
