// Stand-in for the Facebook SDK 3.x Graph response: the object read, or the error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /**
     * This gives the object's JSON, or null on an error, where the SDK gives the server's raw
     * reply text.
     */
    public String getRawResponse() {
        return graphObject == null ? null : graphObject.toString();
    }
}
