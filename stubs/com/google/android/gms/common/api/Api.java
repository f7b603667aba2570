// Stand-in for a Google Play services API handle, as GoogleApiClient.Builder.addApi takes it.
// An API connects unless it refuses the client (a sign-in API without an account does).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api {

    /** The result of connecting this API for the client: SUCCESS, or an error code. */
    protected int connect(GoogleApiClient client) {
        return ConnectionResult.SUCCESS;
    }
}
