// Stand-in for Google Play services' token service (a sign-in service, not rebuilt): it hands out
// the token of an account signed in through the Plus stand-in, and refuses any other account.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.plus.Plus;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * The scope is ignored here, while Play services issues a token for that scope.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String token = Plus.tokenFor(accountName);
        if (token == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return token;
    }
}
