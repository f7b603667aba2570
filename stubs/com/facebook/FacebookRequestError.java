// Stand-in for the Facebook SDK 3.x error of a Graph request.
package com.facebook;

public class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // The SDK's also prints HttpStatus and errorType.
        return "{errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
