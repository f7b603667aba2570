/*
 * Adds a Facebook sign-in on top of the Google flow. It opens the active Facebook session, reads
 * the user's profile, builds new SignUpCredentials with token, ID and email, collects every page
 * of the Graph API friends list, posts all of it through WebServiceGateway, and then tells a
 * FacebookSuccessFulSignIn listener. A subclass calls startFacebook with an Activity context,
 * since that context is cast to Activity. onActivityResult passes each result to the Google parent
 * first and then to the active session, so both flows receive their results.
 */
package com.lannolor.beveryware.consumerProfile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lannolor.services.BackgroundService;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.pojo.FriendListInfo;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.WebServiceResponse;
import com.lannolor.services.utils.Utils;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SocialMediaFragment extends GoogleSignIn {

	/**
	 * This is separate from the parent's private context. It is used to open the session, to look
	 * up device accounts, and for the web calls.
	 */
	private Context context;

	private FacebookSuccessFulSignIn successFulSignIn;

	/* Facebook */
	Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
			this,
			Arrays.asList(new String[]{"user_friends,user_checkins,publish_actions"}));

	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * When true, each open-session callback also asks for new read permissions. That request is
	 * not awaited before the profile request starts.
	 */
	private boolean isPermissionNeeded = false;


	protected void startFacebook(Context aContext, boolean isRequiredPermission,FacebookSuccessFulSignIn mSuccessFulSignIn) {
		context = aContext;
		successFulSignIn = mSuccessFulSignIn;
		isPermissionNeeded = isRequiredPermission;
		Log.d("SocialMediaFragment fb check in token - context -1 ", "\n");
		if (context != null) {
			startFacebook();
		}
	}


	private void startFacebook() {
		Log.d("SocialMediaFragment fb check in token - context -2 ", "\n");
		// The status callback can run many times as the session state changes. Each time it sees
		// an open session, it starts a new profile request and a new post.
		Session.openActiveSession((Activity) context, true,
				new Session.StatusCallback() {
					@Override
					public void call(final Session session,
							SessionState state, Exception exception) {

						try {
							if (session.isOpened()) {

								if (isPermissionNeeded) {
									session.requestNewReadPermissions(newPermissionsRequest);
								}
								for (int i = 0; i < session.getPermissions().size(); i++) {
									Log.d("Permission " + i, session
											.getPermissions().get(i) + "");
								}

								Log.d("SocialMediaFragment fb check in token - context -3 ", "\n");
								showProgressDialog(null);
								Request.newMeRequest(session,
										new Request.GraphUserCallback() {

											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {

												// A null user, for example after a failed request,
												// ends the flow with no post and no listener call.
												if (user != null) {
													getFacebookFriendList(collectFBUserInformation(user,session.getAccessToken()));
													Log.d("SocialMediaFragment fb check in token - context -6 ", "\n");
												}

												Log.d("SocialMediaFragment fb check in token - context -7 ","\n");

											}

										}).executeAsync();

								Log.d("SocialMediaFragment fb check in token - context -8 ", "\n");

							}
						} catch (UnsupportedOperationException e) {
							e.printStackTrace();
						}
					}
				});
	}
		


	/* Facebook code */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (context != null) {
			// Passing the result on lets a Facebook login activity's result reach the session.
			Session.getActiveSession().onActivityResult((Activity) context,
					requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		// Storing the session in the saved state lets it be restored when the fragment is
		// recreated.
		Session.saveSession(session, outState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			startFacebook();
		}

	}

	private SignUpCredentials collectFBUserInformation(GraphUser user,String access_token) {
		SignUpCredentials objCredentials = new SignUpCredentials();
		objCredentials.setMethod(SignUpCredentials.METHOD.FACEBOOK);
		objCredentials.setFacebookToken(access_token);
		objCredentials.setFacebookID(user.getId());
		
		// The email comes from the Graph profile if present. Otherwise it is the first Facebook
		// account on the device, or an empty string.
		if(user.asMap().get("email") != null) {
			  objCredentials.setEmail(user.asMap().get("email").toString());
		}
		else{
			objCredentials.setEmail(getFacebookAccount());
		}

		return objCredentials;
	}
	
	private String getFacebookAccount() {
	    Account[] accounts = AccountManager.get(context).getAccounts();
	    String possibleEmail = "";
	    for (Account account : accounts) {
	      // The loop stops at the first account of this type; if none matches, the empty string is
	      // returned.
	      if (account.type.equalsIgnoreCase("com.facebook.auth.login")) {
	        possibleEmail = account.name;
	        break;
	      }
	    }
	    return possibleEmail;
	}

	private void getFacebookFriendList(final SignUpCredentials credentials) {
		Log.d("SocialMediaFragment fb check in token - context -4 ", "\n");
		new BackgroundService() {			
			@Override
			public void doBefore() {
			}
			
			@Override
			public Object doItBg(Object... params) {
				
				// A system property can override the base URL; by default it is the Graph API
				// host, followed by /{id}/friends with the access token.
				String url = System.getProperty("beveryware.facebook.base", "https://graph.facebook.com/") + credentials.getFacebookID()
				+ "/friends?access_token=" + credentials.getFacebookToken();
				Log.d("Facebook friend list url: ", "https://graph.facebook.com/" + credentials.getFacebookID() + "/friends");
				
				ArrayList<FriendListInfo> friendList = new ArrayList<FriendListInfo>();
				
				// Fetches all pages in this thread before posting. A failed fetch leaves the list
				// partly filled or empty, and it is still posted.
				getAllFriendList(url, friendList);
				
				credentials.setFriendList(friendList);
				
				WebServiceResponse response = WebServiceGateway.getInstance().addSocialNetwork(context, credentials);
				return response.getBooleanVal();
			}

			@Override
			public void doAfter(Object result) {
				Log.d("SocialMediaFragment fb check in token - context -5 ", "\n");
				if (successFulSignIn != null) {
					// The listener is called whatever the server returns.
					successFulSignIn.onSuccessFBLogIN(credentials.getFacebookToken());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	
	

	@SuppressWarnings("unused")
	private void getFBFriendList(Session session) {

		Request.Callback friendListRequestCallback = new Request.Callback() {

			public void onCompleted(Response response) {
				Log.d("JSON Response : ", response.getRawResponse() + "");
				FacebookRequestError error = response.getError();
				if (error != null && response != null) {
					Log.e("Error", error.toString());
				} else {
					Log.d("data :", response.getGraphObject().toString());
				}

			}

		};

		Request request = new Request(session, "/me/friends", null,
				HttpMethod.GET, friendListRequestCallback);

		request.executeAsync();

	}


	private boolean getAllFriendList(String aURL,ArrayList<FriendListInfo> aListInfos) {
			// This GET is blocking, so it is only called from the background task.
			String response = WebServiceGateway.httpGetConnection(context,aURL);
			
		// An empty response adds nothing and returns false.
		if(!response.isEmpty()){
			JSONObject root;
			try {
				root = new JSONObject(response);
				// get the array of users
				JSONArray dataArray = Utils.getJSONArray(root,"data");
				if (dataArray != null) {// check there are any users in the list
					// loop through each object
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject dataJSONObject = dataArray.getJSONObject(i);
						FriendListInfo info = new FriendListInfo();
						info.setFriendName(Utils.getStringValue(dataJSONObject,"name"));
						info.setFriendUserId(Utils.getStringValue(dataJSONObject,"id"));
						// The picture URL is built from the friend's ID, not read from the
						// response.
						info.setFriendProfileImage("http://graph.facebook.com/"+ Utils.getStringValue(dataJSONObject,"id")+ "/picture?type=large");
						aListInfos.add(info);
					}
				}

				// follow the next page of results, if any
				JSONObject paging_json_obj = Utils.getJSONObject(root,"paging");
				if (paging_json_obj != null) {
					String next = Utils.getStringValue(paging_json_obj,"next");
					if (!next.isEmpty())
						getAllFriendList(next, aListInfos);
				}

				// Returns true even when "data" is missing. A JSONException returns false but
				// keeps the friends already added.
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;

	}

	public interface FacebookSuccessFulSignIn {
		public void onSuccessFBLogIN(String FB_Access_Token);
	}
}
