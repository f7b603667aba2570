/*
 * Connects a Google API client with the Plus login scope, fills one shared SignUpCredentials
 * object with the account name, Google ID, OAuth token and visible people, then posts it through
 * WebServiceGateway and tells a GoogleLoginStatus listener. A subclass calls connectToGoogle,
 * which builds the client once and connects it. onConnected then runs a background task that
 * collects the data, loads the people synchronously through onResult, and calls
 * callAddSocialNetwork when it finishes. A failed connection that has a resolution launches it,
 * and its outcome comes back through onActivityResult, which reconnects. A failure without a
 * resolution shows ErrorDialogFragment instead. The static mResolvingError flag, shared by every
 * instance, stops a second resolution or dialog from starting until the first one ends.
 */
package com.lannolor.beveryware.consumerProfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.lannolor.beveryware.widget.ChildFragment;
import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.FriendListInfo;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.WebServiceResponse;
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

public abstract class GoogleSignIn extends ChildFragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

	/* Argument key for the error code passed to ErrorDialogFragment. */
	private static final String DIALOG_ERROR = "dialog_error";

	/* Request code used to invoke sign in user interactions. */
	private static final int REQUEST_CODE_RESOLUTION = 110;

	/* Client used to interact with Google APIs. */
	private GoogleApiClient myClient;

	/**
	 * Listener called after the credentials are posted; it is stored even when no connection
	 * starts, and if it is null nothing is notified.
	 */
	private GoogleLoginStatus googleLoginStatus;


	/**
	 * One object per fragment, reused on every connection: the background task writes to it and
	 * callAddSocialNetwork reads it, so values from an earlier run stay until they are
	 * overwritten.
	 */
	private SignUpCredentials credentials = new SignUpCredentials();;

	private Context context;

	/**
	 * Stores the context and listener, then connects the client to Google
	 * (or reports the account right away if already connected).
	 */
	protected void connectToGoogle(Context context, GoogleLoginStatus googleLoginStatus) {
		this.context = context;
		this.googleLoginStatus = googleLoginStatus;
		// With a null context the listener is still stored, but no client is built or connected.
		if (this.context != null) {
			connectToGoogle();
		}
	}

	private void connectToGoogle() {

		// The client is built on the first call only, so getActivity() must be non-null then;
		// later calls reuse it.
		if (myClient == null) {
			myClient = new GoogleApiClient.Builder(getActivity())
					.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}

		// An already connected client will not call onConnected again, so whatever credentials are
		// already stored are posted straight away.
		if (myClient.isConnected()) {
			callAddSocialNetwork();
		} else {
			myClient.connect();
		}

		Log.d("GoogleSignIn log", "1. " + myClient.isConnected());
	}

	@Override
	public void onActivityResult(int iRequestCode, int iResultCode,
			Intent iIntent) {
		Log.d("Checkin fragment codes-",
				"Request code- " + iRequestCode + " ,result code- "
						+ iResultCode);
		// Code 110 comes back from startResolutionForResult in onConnectionFailed or from the
		// ErrorDialogFragment dialog.
		if (iRequestCode == REQUEST_CODE_RESOLUTION) {
			Log.d("GoogleSignIn log", "1.1 " + myClient.isConnected());
			// The resolution attempt is finished, whatever its outcome.
			mResolvingError = false;
			if (iResultCode == Activity.RESULT_OK) {
				Log.d("GoogleSignIn log", "1.2 " + myClient.isConnected());
				// Skips connect when a connection is already under way or done, so the callbacks
				// are not started twice.
				if (!myClient.isConnecting() && !myClient.isConnected()) {
					myClient.connect();
				}
			}
		}
		else if (iResultCode == Activity.RESULT_OK
				&& iRequestCode == 101) {
			showDialog("Success",
					"Business check-in successful.");
		}
	}
	
	private void showDialog(String title, String msg) {
		if(getActivity() != null)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	                alertDialog.setTitle(title);
	                alertDialog.setMessage(msg);
	                alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	getActivity().onBackPressed();
	                    }
	                });               
	                alertDialog.show();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("GoogleSignIn log onconnected", "2. " + myClient.isConnected());
		// The people load runs in the background task below, so the friends are in the credentials
		// before addSocialNetwork sends them.
		new BackgroundService() {

			@Override
			public Object doItBg(Object... params) {
				Boolean mRet = false;
				// These blocking Plus calls run on the executor thread, not the main thread.
				String iPlusName = Plus.AccountApi.getAccountName(myClient);
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(myClient);
				if (getActivity() != null && currentPerson != null) {
					collectGPlusUserInformation(iPlusName,currentPerson);
					// await() blocks until the people load returns, and onResult is called
					// directly here, so the friend list is in the credentials before doAfter posts
					// them.
					onResult(Plus.PeopleApi.loadVisible(myClient, null).await());
					mRet = true;
				}
				return mRet;
			}

			@Override
			public void doAfter(Object result) {
				// The result is false when the activity is gone or there is no current person; in
				// that case nothing is posted.
				if (((Boolean) result) && credentials != null) {
					callAddSocialNetwork();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		Log.d("GoogleSignIn log", "3. " + myClient.isConnected());
		// Reconnects at once, whatever the suspension cause is.
		myClient.connect();
	}

	/* A flag indicating that an error resolution is in progress. */
	private static boolean mResolvingError = false;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d("GoogleSignIn log", "4. " + myClient.isConnected());
		Log.i("GoogleSignIn log",
				"GoogleApiClient connection failed: " + result.toString());

		if(mResolvingError){
			//Already attempting to resolve an error.
			Log.d("GoogleSignIn log", "4.1 mResolvingError- " + myClient.isConnected());
		} else if (result.hasResolution()) {
			try {
				Log.d("GoogleSignIn log", "4.2 mResolvingError- " + myClient.isConnected());
				mResolvingError = true;
				// The user's choice comes back to onActivityResult under REQUEST_CODE_RESOLUTION,
				// which clears the flag.
				result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLUTION);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				Log.d("GoogleSignIn log", "4.3 mResolvingError- " + myClient.isConnected());
				myClient.connect();
			}
		} else {
			Log.d("GoogleSignIn log", "4.4 mResolvingError- " + myClient.isConnected());
			showErrorDialog(result.getErrorCode());
			// Cleared again only by onDialogDismissed, when the error dialog closes.
			mResolvingError = true;
		}
	}

	private void collectGPlusUserInformation(String aPlusName, Person aCurrentPerson){
        credentials.setMethod(SignUpCredentials.METHOD.GOOGLE);
        // getToken makes a blocking network call; here it runs inside the background task of
        // onConnected.
        credentials.setGoogleToken(getToken());
        credentials.setGoogleID(aCurrentPerson.getId());
        credentials.setEmail(aPlusName);
	}
	
	private String getToken(){
		// Stays empty if there is no activity or any auth exception is thrown; the credentials are
		// then not sent.
		String token = "";
		
		if(getActivity() != null){
			try{
				// Asks for a token with the same Plus login scope that the client requested.
				token = GoogleAuthUtil.getToken(getActivity(), Plus.AccountApi.getAccountName(myClient), 
						"oauth2:https://www.googleapis.com/auth/plus.login");
			}catch (UserRecoverableAuthException e) {
				Log.e("In UserRecoverableAuthException Exception", "Exception detail- " + e.getMessage());
				e.printStackTrace();
			}
			catch (IOException e) {
				Log.e("In IOException Exception", "Exception detail- " + e.getMessage());
				e.printStackTrace();
			}
			catch (GoogleAuthException e) {
				Log.e("In GoogleAuthException Exception", "Exception detail- " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		return token;
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		public ErrorDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			// The dialog's resolve action uses the same request code, so its outcome also arrives
			// in onActivityResult.
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), REQUEST_CODE_RESOLUTION);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// This is a static call because the dialog holds no reference to the fragment that
			// showed it.
			GoogleSignIn.onDialogDismissed();
		}
	}

	private void showErrorDialog(int errorCode) {
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getActivity().getSupportFragmentManager(),
				"errordialog");
	}

	/* Called from ErrorDialogFragment when the dialog is dismissed. */
	public static void onDialogDismissed() {
		mResolvingError = false;
	}

	@Override
	public void onResult(People.LoadPeopleResult result) {
		// On a failed load, only an error is logged and any earlier friend list is kept.
		if (result.getStatus().getStatusCode() != CommonStatusCodes.SUCCESS || credentials == null) {
			Log.e("GoogleSignIn log", "Error requesting visible circles: "+ result.getStatus());
		} else {
			PersonBuffer personBuffer = result.getPersonBuffer();
			try {
				ArrayList<FriendListInfo> friendListInfoList = new ArrayList<FriendListInfo>();
					int count = personBuffer.getCount();
					for (int i = 0; i < count; i++) {
						FriendListInfo friendListInfo = new FriendListInfo();
						friendListInfo.setFriendUserId(personBuffer.get(i).getId());
						friendListInfo.setFriendName(personBuffer.get(i).getDisplayName());
						// Gender code 0 becomes MALE, and every other code becomes FEMALE.
						friendListInfo.setGender(personBuffer.get(i).getGender() == 0 ? FriendListInfo.GENDER.MALE: FriendListInfo.GENDER.FEMALE);
						friendListInfo.setFriendProfileImage(personBuffer.get(i).getImage().getUrl());
						friendListInfoList.add(friendListInfo);
					}
				personBuffer.close();
				credentials.setFriendList(friendListInfoList);
			} finally {
				// The finally block also closes the buffer if reading a person throws.
				personBuffer.close();
			}
		}
	}
	
	/**
	 * Sends the current credentials and calls the listener whatever the server answers; the
	 * boolean result is not checked. Without a token nothing is sent or told.
	 */
	private void callAddSocialNetwork() {
		if (TextUtils.isEmpty(credentials.getGoogleToken())) {
			return;
		}
		new BackgroundService() {

			@Override
			public Object doItBg(Object... params) {
				WebServiceResponse response = WebServiceGateway.getInstance()
						.addSocialNetwork(getActivity(), credentials);
				return response.getBooleanVal();
			}

			@Override
			public void doAfter(Object result) {
				if (googleLoginStatus != null) {
					// The listener gets the token that was sent, whether the post succeeded or
					// not.
					googleLoginStatus.onGoogleSuccessLogin(credentials.getGoogleToken());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Implemented by whichever screen starts the Google flow, to receive the token.
	 */
	public interface GoogleLoginStatus {
		public void onGoogleSuccessLogin(String token);
	}
}
