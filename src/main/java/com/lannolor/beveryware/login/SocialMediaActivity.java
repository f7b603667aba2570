/*
 * Runs Google and Facebook sign-in and sign-up for the app: each path gathers the user's profile
 * and friends into a SignUpCredentials, then either signs in to the backend or opens
 * SignUpAgreeActivity, depending on requestType. The Google path runs googleSignIN, then the
 * account chooser, then createAndConnectGoogleApiClient, then onConnected, then GetAndroidToken
 * (profile and token off the main thread), then loadVisiblePeople, then onResult. The Facebook
 * path starts with facebookInit, which wires the button; a tap or an opened session leads to
 * fbSignInData, then collectFBUserInformation, then getFacebookFriendList. Both paths share
 * requestType, the progress spinner and the final routing. If the backend does not recognise the
 * user, signInToBE switches to SIGN_UP and reruns the same gathering.
 */
package com.lannolor.beveryware.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lannolor.beveryware.BEverywareHomeActivity;
import com.lannolor.beveryware.R;
import com.lannolor.beveryware.widget.CustomProgressDialog;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.FriendListInfo;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.utils.Utils;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for Google API client connection events, the visible-people
 * result and Facebook session changes. googleSignIN starts the Google path, and facebookInit must
 * run before the Facebook button does anything.
 */
public class SocialMediaActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>, Session.StatusCallback {
    /**
     * Chooses where the gathered credentials go: SING_IN calls signInToBE, and SIGN_UP dismisses
     * the spinner and opens SignUpAgreeActivity.
     */
    public enum RequestType {SING_IN, SIGN_UP}

    /**
     * Credentials for the Google path only. GetAndroidToken writes them on a background thread and
     * onResult reads them on the main thread; the Facebook path passes its own local credentials
     * instead.
     */
    SignUpCredentials credentials = null;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the last resolvable connection failure. Once it is set,
     * createAndConnectGoogleApiClient starts the resolution instead of calling connect.
     */
    private ConnectionResult mConnectionResult;
    private RequestType requestType;
    /**
     * True while a Google flow is running. onPostExecute loads people only while it is set, and
     * onResult builds the friend list only while it is set.
     */
    private boolean statusGoogleSignIN;

    public enum SocialMediaActivityArgument {NeedToClearCache}

    private boolean clearGoogleDetails = false;
    /**
     * Decides whether onConnectionFailed launches a resolution at once. It is set true before each
     * connect and reset to false by startResolution, so a resolution never re-enters itself, and
     * by a successful connection.
     */
    private boolean mResolveOnFail;
    /**
     * Holds the account name picked in the chooser, which the client builder binds to. If it is
     * still empty when OK is pressed, the first listed account is used.
     */
    private String selectedAccount = "";
    /**
     * Request code for the resolution intent; onActivityResult reconnects only when this code
     * comes back with RESULT_OK.
     */
    private static final int OUR_REQUEST_CODE = 49405;
    private static final String TAG = "SignInTestActivity";

    private ImageView fbLoginButton;
    private Fragment fbFragment;
    /**
     * Set only by a tap on the Facebook button, so a session opened from a cached token during
     * facebookInit does not start a sign-in by itself.
     */
    private boolean isReadyForFBSignIn = false;
    /**
     * Request code handed to the Play services error dialog in showErrorDialog.
     */
    private final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    /**
     * One spinner shared by both flows. It is shown when a flow starts and dismissed on the
     * branches that end one.
     */
    private CustomProgressDialog customProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customProgressDialog = new CustomProgressDialog(this);
        statusGoogleSignIN = false;
        mResolveOnFail = false;
    }

    // ---Facebook stuffs
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        Log.d("collectFBUserInformation fb sign in", "level 0 USER issessionopen: " + session.isOpened());
        // The SDK calls this on every session state change; only an opened session after the user
        // has tapped leads to the profile request.
        if (session.isOpened() && isReadyForFBSignIn) {
            fbSignInData();
        }
    }
    // ---Facebook stuffs END HERE

    // ---Google stuffs
    @Override
    public void onResult(People.LoadPeopleResult peopleData) {

        // Only the friend list depends on an active Google flow; the disconnect and routing below
        // run on every result.
        if (statusGoogleSignIN) {
            if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
                if (credentials != null) {
                    statusGoogleSignIN = false;
                    PersonBuffer personBuffer = peopleData.getPersonBuffer();
                    try {
                        ArrayList<FriendListInfo> friendListInfo = new ArrayList<FriendListInfo>();
                        int count = personBuffer.getCount();
                        for (int i = 0; i < count; i++) {
                            FriendListInfo friendInfo = new FriendListInfo();
                            friendInfo.setFriendUserId(personBuffer.get(i).getId());
                            friendInfo.setFriendName(personBuffer.get(i).getDisplayName());
                            // A gender value of 0 maps to MALE and every other value maps to
                            // FEMALE; for example, 1 gives FEMALE.
                            friendInfo.setGender((personBuffer.get(i).getGender() == 0) ? FriendListInfo.GENDER.MALE : FriendListInfo.GENDER.FEMALE);
                            friendInfo.setFriendProfileImage(personBuffer.get(i).getImage().getUrl());
                            friendListInfo.add(friendInfo);
                        }

                        personBuffer.close();
                        credentials.setFriendList(friendListInfo);
                    } finally {
                        personBuffer.close();

                    }
                }

            } else {
                // After this dialog the method still routes the credentials, just without a friend
                // list.
                showDialog("Whoops!", "Problem with getting friend List");
            }

        }
        // Disconnecting ends this Google session. signInToBE's fallback reconnects the same client
        // to gather the data again for sign-up.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();

        }

        statusGoogleSignIN = false;
        Log.d("Inside onpeopleloaded method", "" + requestType.toString());
        // Routing: SING_IN tries the backend, and anything else goes straight to the sign-up
        // screen with whatever credentials were collected.
        if (requestType == RequestType.SING_IN) {
            signInToBE(credentials);
        } else {
            customProgressDialog.dismiss();
            startSignUpAgreeActivity(credentials);
        }
    }

    /**
     * Runs in the background because getToken calls GoogleAuthUtil.getToken, which blocks on
     * network I/O and must not run on the main thread.
     */
    private class GetAndroidToken extends AsyncTask<Void, Void, Boolean> {

        protected Boolean doInBackground(final Void... params) {

            // Returns false when the client is no longer connected or there is no current person;
            // onPostExecute then clears credentials, the flag and the spinner.
            if (mGoogleApiClient.isConnected()) {

                String account_name = Plus.AccountApi.getAccountName(mGoogleApiClient);

                Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                if (person != null) {
                    credentials = collectGPlusUserInformation(account_name, person);
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // On success the friend list is requested only if the flow is still active and the
            // client is still connected; the result arrives in onResult.
            if (success) {
                if (statusGoogleSignIN) {
                    if (mGoogleApiClient.isConnected()) {

                        loadVisiblePeople();
                    }
                }
            } else {
                customProgressDialog.dismiss();
                credentials = null;
                statusGoogleSignIN = false;
            }
        }
    }

    /**
     * Clearing the default account and then disconnecting and reconnecting makes the next
     * connection pick the account again; the reconnect fires onConnected once more.
     */
    private void signOutFromGplus() {
        // Signout from google plus.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();

        }
    }

    private void loadVisiblePeople() {

        // A null page token asks for the first page of visible people, and only that page is read.
        // The result is delivered to onResult because this activity is the callback.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "Start");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "Stop");
    }

    /**
     * Public entry point for Google. It records the target, marks the flow active, shows the
     * spinner and opens the chooser; clearCache is only logged.
     */
    public void googleSignIN(RequestType requestType, boolean clearCache) {


        this.requestType = requestType;
        statusGoogleSignIN = true;
        Log.v(TAG, "Tapped sign in googleSignIN " + clearCache);
        customProgressDialog.showDialog();
        showChooseAccountDialog();

    }

    private void createAndConnectGoogleApiClient() {

        // A client is built only when none exists. The chooser sets mGoogleApiClient to null
        // first, so each OK builds a fresh client bound to the newly selected account.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(this).addOnConnectionFailedListener(this).setAccountName(selectedAccount).build();

        }
        // Set before connecting so that a failure during this attempt launches its resolution at
        // once from onConnectionFailed.
        mResolveOnFail = true;
        if (mConnectionResult != null) {

            startResolution();
        } else {

            mGoogleApiClient.connect();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.v(TAG, "ConnectionFailed");
        // Most of the time, the connection will fail with a user resolvable result. We can store that in our mConnectionResult property ready to be used when the user clicks
        // the sign-in button.
        if (result.hasResolution()) {
            // Only resolvable failures are stored; any other failure is just logged and nothing
            // else happens.
            mConnectionResult = result;
            if (mResolveOnFail) {
                startResolution();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.v(TAG, "Connected. Yay!");

        if (clearGoogleDetails) {
            signOutFromGplus();
            clearGoogleDetails = false;
        } else {

            // The connection worked, so later failures do not launch resolutions automatically
            // until createAndConnectGoogleApiClient runs again.
            mResolveOnFail = false;
        }

        // A new task is made on each connection because an AsyncTask instance can be executed only
        // once.
        GetAndroidToken mGetAndroidToken = new GetAndroidToken();
        mGetAndroidToken.execute();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away on suspension; the cause code is not used.
        mGoogleApiClient.connect();
    }

    /**
     * @return - returns plus.login tokenId from google
     */
    private String getToken() {
        // Stays empty if any of the three exceptions is caught. The recovery intent of
        // UserRecoverableAuthException is not started here, so a token that needs user consent
        // also comes back as "". It must be called off the main thread, as GetAndroidToken does.
        String strToken = "";

        try {
            strToken = GoogleAuthUtil.getToken(SocialMediaActivity.this, Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:https://www.googleapis.com/auth/plus.login");
        } catch (UserRecoverableAuthException e) {
            Log.e("In UserRecoverableAuthException Exception", "Exception detail- " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("In IOException Exception", "Exception detail- " + e.getMessage());
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            Log.e("In GoogleAuthException Exception", "Exception detail- " + e.getMessage());
            e.printStackTrace();
        }
        return strToken;
    }

    private SignUpCredentials collectGPlusUserInformation(String userName, Person person) {

        Log.d("SignInTestActivityGOT IT", "3333");
        SignUpCredentials signUpCredentials = new SignUpCredentials();
        signUpCredentials.setMethod(SignUpCredentials.METHOD.GOOGLE);
        signUpCredentials.setGoogleToken(getToken());
        signUpCredentials.setProfileImage(person.getImage().getUrl());
        signUpCredentials.setGoogleID(person.getId());
        // The Plus account name is stored as the email address.
        signUpCredentials.setEmail(userName);
        signUpCredentials.setFirstName(person.getName().getGivenName());
        signUpCredentials.setLastName(person.getName().getFamilyName());
        Log.d("Google plus user name-", userName + ",person-" + person + ",Given name-" + person.getName().getGivenName() + ",family name-" + person.getName().getFamilyName() + ",Formatted-" + person.getName().getFormatted() + ",Given name-" + person.getName().getMiddleName() + ",Display name-" + person.getDisplayName() + ",Gender-" + person.getGender());
        // Uses the same mapping as the friend list: 0 gives MALE and any other value gives FEMALE.
        signUpCredentials.setGender((person.getGender() == 0) ? SignUpCredentials.GENDER.MALE : SignUpCredentials.GENDER.FEMALE);
        return signUpCredentials;
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        Log.v(TAG, "ActivityResult: " + requestCode);

        // There are three outcomes. The resolution coming back with RESULT_OK reconnects, with
        // resolution allowed again. Any result that is not OK, whatever its code, only hides the
        // spinner. An OK result with any other code goes to the Facebook session so its login can
        // finish.
        if (requestCode == OUR_REQUEST_CODE && responseCode == RESULT_OK) {
            mResolveOnFail = true;
            mGoogleApiClient.connect();

        } else if (responseCode != RESULT_OK) {
            // If we've got an error we can't resolve, we're no
            // longer in the midst of signing in, so we can stop
            // the progress spinner.
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }

        } else {
            super.onActivityResult(requestCode, responseCode, intent);
            Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
        }
    }

    private void startResolution() {

        try {
            // Don't re-enter resolution if the app is already in the midst of doing so.
            mResolveOnFail = false;
            // Send the pending intent that we stored on the most recent OnConnectionFailed callback, allowing the user to resolve the error.
            mConnectionResult.startResolutionForResult(this, OUR_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            //
            // The intent was canceled before it was sent. Return to the default state and attempt to connect to get an updated ConnectionResult.
            //
            mGoogleApiClient.connect();
        }
    }

    /**
     * This method displays all google account as a AlertDialog list
     */
    private void showChooseAccountDialog() {

        AlertDialog.Builder builder;
        // Collects the device's Google account names in the order AccountManager returns them; the
        // list position maps straight to the chooser rows.
        final ArrayList<String> gUsernameList = new ArrayList<String>();

        AccountManager am = AccountManager.get(SocialMediaActivity.this);
        Account[] accounts = am.getAccountsByType("com.google");
        gUsernameList.clear();
        // With no accounts only a toast is shown, and no connection is attempted.
        if (accounts.length > 0) {
            for (Account account : accounts) {
                gUsernameList.add(account.name);
            }

            builder = new AlertDialog.Builder(SocialMediaActivity.this);
            builder.setTitle("Choose you gmail-account");
            ListView lv = new ListView(SocialMediaActivity.this);
            ArrayAdapter<String> adp = new ArrayAdapter<String>(SocialMediaActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, gUsernameList);
            lv.setAdapter(adp);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("SignInTestActivityYou-select-gmail-account", ("" + gUsernameList.get(position)));
                    // A tap only records the choice; the connection starts when OK is pressed.
                    selectedAccount = gUsernameList.get(position);
                }
            });
            builder.setView(lv);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // When nothing was tapped, the first account is used: for accounts [a, b], OK
                    // with no tap connects as a. That branch also hides the spinner, while the
                    // tapped branch keeps it showing.
                    if (!selectedAccount.isEmpty()) {
                        mGoogleApiClient = null;
                        createAndConnectGoogleApiClient();
                        dialog.dismiss();
                    } else {
                        selectedAccount = gUsernameList.get(0);

                        Log.d("SignInTestActivityYou-select-gmail-account else- ", ("" + selectedAccount));


                        mGoogleApiClient = null;
                        createAndConnectGoogleApiClient();
                        dialog.dismiss();
                        if (customProgressDialog.isShowing()) {
                            customProgressDialog.dismiss();
                        }
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Cancel closes the chooser and the spinner without connecting.
                    dialog.dismiss();
                    if (customProgressDialog.isShowing()) {
                        customProgressDialog.dismiss();
                    }
                }
            });

            final Dialog dialog = builder.create();
            // Not cancelable, so only OK or Cancel can close the chooser. The isFinishing check
            // keeps a dialog from being attached to an activity that is going away.
            dialog.setCancelable(false);
            if (!isFinishing()) {
                dialog.show();
            }

        } else {
            Toast.makeText(this, "Please add an Google account first.", Toast.LENGTH_LONG).show();
        }
    }

    public void showErrorDialog(final int code) {
        // Posted to the UI thread, so it can be called from any thread. It shows the Play services
        // error dialog for the given code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog d = GooglePlayServicesUtil.getErrorDialog(code, SocialMediaActivity.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);

                d.show();
            }
        });
    }

    private Session.NewPermissionsRequest newPermissionsRequest;

    {
        // Built once per instance with this activity. fbSignInData uses it to ask for the email
        // permission when that permission has not been granted.
        newPermissionsRequest = new Session.NewPermissionsRequest(this, Arrays.asList("email"));

    }

    public void facebookInit(Bundle savedInstanceState, ImageView fbLoginButton, Fragment fbFragment, RequestType requestType) {
        // facebook sign in
        this.requestType = requestType;
        this.fbLoginButton = fbLoginButton;
        this.fbFragment = fbFragment;
        isReadyForFBSignIn = false;

        LoggingBehavior logBehaviour = LoggingBehavior.INCLUDE_ACCESS_TOKENS;
        // Turns on SDK log output that includes access tokens.
        Settings.addLoggingBehavior(logBehaviour);
        Session session = Session.getActiveSession();
        // An existing active session is reused as it is. Otherwise one is restored from saved
        // state or created, then made active. A cached token is opened for reading with this as
        // callback, and call ignores it until the button is tapped.
        if (session == null) {

            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, this, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }

            Session.setActiveSession(session);

            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(this));
            }
        }
        updateView();
    }

    private void updateView() {
        final Session session = Session.getActiveSession();
        // Checks the Session object that was active when the button was set up. An opened one
        // fetches data at once; otherwise the SDK login runs through the fragment, and its
        // completion reaches call.
        fbLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isReadyForFBSignIn = true;
                customProgressDialog.showDialog();

                if (session.isOpened()) {
                    Log.d("fb sign in", "level 1");
                    fbSessionLogin();

                } else {
                    Log.d("fb sign in", "level 2");
                    fbLogin(fbFragment);
                }

            }
        });

    }

    private void fbLogin(Fragment fbFragment) {
        Session session = Session.getActiveSession();
        List<String> permissions = new ArrayList<String>();
        permissions.add("basic_info");
        permissions.add("email");

        if (!session.isOpened() && !session.isClosed()) {
            Log.d("fb sign in", "level 8");
            // Opens with the login UI allowed; the result comes through onActivityResult and then
            // call.
            Session.openActiveSession(this, fbFragment, true, this);
        } else {
            Log.d("fb sign in", "level 9");
            Session.openActiveSession(this, fbFragment, true, this);
        }
    }

    private void fbSessionLogin() {

        fbSignInData();
    }

    private void fbSignInData() {
        Log.d("fb sign in", "level 3");
        final Session session = Session.getActiveSession();
        // The token is read before the request so that the saved token and the credentials use the
        // value from when the request started.
        final String fb_token = session.getAccessToken();
        if (session != null) {

            try {
                if (session.isOpened()) {
                    Log.d("fb sign in", "level 4");
                    if (!session.isPermissionGranted("email")) {
                        session.requestNewReadPermissions(newPermissionsRequest);
                    }
                    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // Drops the reply if a different session became active while the
                            // request was in flight.
                            if (session == Session.getActiveSession()) {
                                Log.d("fb sign in", "level 5");
                                if (user != null) {
                                    Log.d("fb sign in", "level 6");
                                    // Saves the token in shared preferences, then builds the
                                    // credentials and chains into fetching the friend list, which
                                    // does the routing.
                                    SharedPreferenceData.getInstance(SocialMediaActivity.this).updateFacebookToken(fb_token);
                                    SignUpCredentials credentials = collectFBUserInformation(user, fb_token);
                                    getFacebookFriendList(credentials);
                                    Log.d("fb sign in", "level 7");
                                }
                            }

                        }
                    });

                    // Runs the request asynchronously; onCompleted is delivered back on the main
                    // thread.
                    Request.executeBatchAsync(request);

                }

            } catch (UnsupportedOperationException e) {
                // Catching this means a failed permission request or request setup abandons this
                // attempt without crashing.
                e.printStackTrace();
            }
        }
    }

    private SignUpCredentials collectFBUserInformation(final GraphUser user, String fb_token) {
        SignUpCredentials signUpCredentials = new SignUpCredentials();
        signUpCredentials.setMethod(SignUpCredentials.METHOD.FACEBOOK);
        signUpCredentials.setFacebookToken(fb_token);
        // The Graph base can be overridden through a system property. The picture URL is that base
        // plus the user id plus the large-picture path.
        String image = System.getProperty("beveryware.facebook.base", "http://graph.facebook.com/") + user.getId() + "/picture?type=large";
        signUpCredentials.setProfileImage(image);
        Log.d("collectFBUserInformation fb sign in", "level 0 USER: " + user);
        signUpCredentials.setFacebookID(user.getId());
        signUpCredentials.setFirstName(user.getFirstName());
        signUpCredentials.setLastName(user.getLastName());

        String fb_gender = (String) user.getProperty("gender");
        String fb_email = (String) user.getProperty("email");
        if (fb_gender != null) {
            // The gender string is upper-cased to match the enum, so "male" gives MALE. A value
            // that names no GENDER constant makes valueOf throw IllegalArgumentException.
            signUpCredentials.setGender((SignUpCredentials.GENDER.valueOf(fb_gender.toUpperCase())));
        }
        if (fb_email != null) {
            Log.d("collectFBUserInformation fb sign in", "level 1");
            signUpCredentials.setEmail(fb_email);
        } else {
            Log.d("collectFBUserInformation fb sign in", "level 2 else");
            // When the Graph data has no email, it falls back to the name of the device's Facebook
            // login account, or "" if there is none.
            signUpCredentials.setEmail(getFacebookAccount());
        }
        return signUpCredentials;
    }

    private String getFacebookAccount() {
        // Returns the name of the first account whose type matches, ignoring case, in
        // AccountManager order.
        Account[] accounts = AccountManager.get(SocialMediaActivity.this).getAccounts();
        // Pull out the email from Facebook
        for (Account account : accounts) {
            if (account.type.equalsIgnoreCase("com.facebook.auth.login")) {
                return account.name;
            }
        }
        return "";
    }

    private void getFacebookFriendList(SignUpCredentials credentials) {
        Log.d("get face book friend", "2");
        final SignUpCredentials signUpCredentials = credentials;
        new BackgroundService() {

            @Override
            public Object doItBg(Object... params) {
                // The friends URL uses the same overridable base, then the user id, with the token
                // as a query parameter.
                String strURL = System.getProperty("beveryware.facebook.base", "https://graph.facebook.com/") + signUpCredentials.getFacebookID() + "/friends?access_token=" + signUpCredentials.getFacebookToken();
                ArrayList<FriendListInfo> friendLists = new ArrayList<FriendListInfo>();
                boolean status = getAllFriendList(strURL, friendLists);

                signUpCredentials.setFriendList(friendLists);
                return status;
            }

            @Override
            public void doAfter(Object result) {

                // Routing happens only when the first page parsed; otherwise nothing more runs
                // after the fetch.
                if ((Boolean) result) {
                    if (requestType == RequestType.SING_IN) {
                        signInToBE(signUpCredentials);
                    } else {
                        customProgressDialog.dismiss();
                        startSignUpAgreeActivity(signUpCredentials);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startSignUpAgreeActivity(SignUpCredentials credentials) {
        Intent in = new Intent(this, SignUpAgreeActivity.class);
        // The credentials travel as an extra keyed by the enum constant's name, which
        // SignUpAgreeActivity reads back.
        in.putExtra(SignUpAgreeActivity.InentParams.SING_UP_CREDENTIALS.toString(), credentials);
        startActivity(in);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }

    private boolean getAllFriendList(String strURL, ArrayList<FriendListInfo> allFriendsData) {
        // Makes a blocking HTTP call, so it runs inside BackgroundService.doItBg. An empty
        // response returns false and leaves the list unchanged.
        String strResponse = WebServiceGateway.httpGetConnection(this, strURL);
        boolean status = false;
        if (!strResponse.isEmpty()){
            try {
                JSONObject json = new JSONObject(strResponse);
                JSONArray dataJSON = Utils.getJSONArray(json, "data");
                if (dataJSON != null) {
                    for (int i = 0; i < dataJSON.length(); i++) {
                        JSONObject jsonObject = dataJSON.getJSONObject(i);
                        FriendListInfo friendInfo = new FriendListInfo();
                        friendInfo.setFriendName(Utils.getStringValue(jsonObject, "name"));
                        friendInfo.setFriendUserId(Utils.getStringValue(jsonObject, "id"));
                        // Picture URLs for friends are built from the fixed Graph host, not from
                        // the system property.
                        friendInfo.setFriendProfileImage("http://graph.facebook.com/" + Utils.getStringValue(jsonObject, "id") + "/picture?type=large");
                        allFriendsData.add(friendInfo);
                    }
                }
                JSONObject pagingJSON = Utils.getJSONObject(json, "paging");
                if (pagingJSON != null) {
                    // Follow the next page of friends, if any
                    String strAgain = Utils.getStringValue(pagingJSON, "next");
                    if (!strAgain.isEmpty()) {
                        // Follows the paging "next" link recursively, appending to the same list.
                        // For example, page 1 with two friends and a next link, then page 2 with
                        // one friend and an empty next, gives three entries. The nested result is
                        // not used, so status depends only on the first page parsing.
                        getAllFriendList(strAgain, allFriendsData);
                    }
                }
                status = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public void signInToBE(final SignUpCredentials credentials) {
        Log.d("signing to BE", "1");
        new BackgroundService() {

            @Override
            public Object doItBg(Object... params) {
                // Runs the backend sign-in in the background; the reply is read as a status string
                // in doAfter.
                return WebServiceGateway.getInstance().signIn(SocialMediaActivity.this, credentials);
            }

            @Override
            public void doAfter(Object response) {
                String strResponse = (String) response;
                if(!strResponse.isEmpty()) {
                // "SUCCESS_RESPONSE" finishes this screen. If the forgot-password flag is set it
                // goes to UpdatePassword; otherwise it sets the welcome and logged-in flags and
                // goes to the home screen.
                if (strResponse.equalsIgnoreCase("SUCCESS_RESPONSE")) {

                    customProgressDialog.dismiss();
                    if (SharedPreferenceData.getInstance(SocialMediaActivity.this).isForgotPassword()) {
                        finish();
                        startActivity(new Intent(SocialMediaActivity.this, UpdatePassword.class));
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    } else {
                        SharedPreferenceData.getInstance(SocialMediaActivity.this).setShowWelcomeMessage(true);
                        SharedPreferenceData.getInstance(SocialMediaActivity.this).updateLogINStatus(true);
                        finish();
                        startActivity(new Intent(SocialMediaActivity.this, BEverywareHomeActivity.class));
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                } else if (strResponse.equalsIgnoreCase("UN_HANDLE_EXCEPTION")) {
                    customProgressDialog.dismiss();
                    showDialog("Whoops!", getResources().getString(R.string.signing_trouble));
                } else {
                    // Any other non-empty reply is treated as "no such account". The flow switches
                    // to SIGN_UP and gathers the data again, so the credentials end up at
                    // SignUpAgreeActivity. For Google that goes through reconnect, onConnected,
                    // GetAndroidToken and onResult; for Facebook it is the friend fetch.
                    statusGoogleSignIN = true;
                    requestType = RequestType.SIGN_UP;

                    // getMethod returns a string, so it is compared with the enum constant's name,
                    // ignoring case.
                    if (credentials.getMethod().equalsIgnoreCase(SignUpCredentials.METHOD.GOOGLE.toString())) {
                        mGoogleApiClient.connect();

                    } else {
                        getFacebookFriendList(credentials);
                    }
                    // A reply containing "Have you signed up" goes quietly to sign-up; any other
                    // reply is also shown to the user.
                    if (!strResponse.contains("Have you signed up"))
                        showDialog("Whoops!", strResponse);
                }
                }
            }
        }.execute();


    }

    private void showDialog(String title, String msg) {
        AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);
        alert_dialog.setTitle(title);
        alert_dialog.setMessage(msg);
        // The button has a null listener, so it only closes the dialog.
        alert_dialog.setNeutralButton("OK ", null);
        alert_dialog.show();
    }

}
