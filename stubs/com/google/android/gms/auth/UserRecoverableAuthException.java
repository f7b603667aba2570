// Stand-in for Google Play services' auth failure that the user can resolve (by granting access).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {

    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
