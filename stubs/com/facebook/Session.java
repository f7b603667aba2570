// Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt: the SDK only talks to
// Facebook's servers). It signs nobody in unless a test gives it an account with setAccount:
// opening then ends OPENED with that account's token; without one it ends CLOSED_LOGIN_FAILED, as
// when the user cancels the login. The user grants the permissions asked for. No token is cached
// on the device. State changes reach the callbacks on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {

        private StatusCallback callback;

        /**
         * The activity is ignored here; the SDK uses it to start its login screen.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {

        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static final String SAVED = "com.facebook.Session";
    private static Session activeSession;
    static GraphUser user;
    static String userToken;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final ArrayList<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    /** Makes user the account that logs in, with a new token; null lets nobody log in. */
    public static void setAccount(GraphUser user) {
        Session.user = user;
        userToken = user == null ? null : UUID.randomUUID().toString();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession((Context) activity, null, allowLoginUI, callback);
    }

    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session(context);
        setActiveSession(session);
        session.openForRead(new OpenRequest(null).setCallback(callback));
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null) {
            bundle.putStringArrayList(SAVED, session.permissions);
            bundle.putString(SAVED + ".state", session.state.name());
            bundle.putString(SAVED + ".token", session.accessToken);
        }
    }

    /**
     * tokenCachingStrategy is ignored here, since nothing is cached, while the SDK gives it to the
     * restored session.
     */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(SAVED)) {
            return null;
        }
        Session session = new Session(context);
        session.permissions.addAll(bundle.getStringArrayList(SAVED));
        session.state = SessionState.valueOf(bundle.getString(SAVED + ".state"));
        session.accessToken = bundle.getString(SAVED + ".token");
        if (callback != null) {
            session.callbacks.add(callback);
        }
        return session;
    }

    public void openForRead(OpenRequest request) {
        if (isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        if (user != null) {
            accessToken = userToken;
            permissions.clear();
            post(SessionState.OPENED, null);
        } else {
            post(SessionState.CLOSED_LOGIN_FAILED, new Exception("User canceled log in."));
        }
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        boolean added = false;
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                added = permissions.add(permission);
            }
        }
        if (added) {
            post(SessionState.OPENED_TOKEN_UPDATED, null);
        }
    }

    /** Results of the SDK's own login activity; the stand-in starts none. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        if (!isClosed()) {
            post(SessionState.CLOSED, null);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    private void post(final SessionState newState, final Exception exception) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
