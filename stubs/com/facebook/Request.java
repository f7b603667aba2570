// Stand-in for the Facebook SDK 3.x Graph request (Facebook's servers can't be reached here). It
// serves what the stand-in account holds: "me", the logged-in user, for a session open with that
// account's token; any other path is an unsupported request. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * parameters and httpMethod are ignored here, unlike the SDK, which sends them with the
     * request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        });
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    public static void executeBatchAsync(final Request... requests) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    Response response = request.execute();
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            }
        });
    }

    private Response execute() {
        if (session == null || !session.isOpened() || Session.userToken == null
                || !Session.userToken.equals(session.getAccessToken())) {
            return new Response(null, new FacebookRequestError(2500, "An active access token must be used."));
        }
        if (graphPath.equals("me") || graphPath.equals("/me")) {
            return new Response(Session.user, null);
        }
        return new Response(null, new FacebookRequestError(100, "Unsupported get request."));
    }
}
