// Stand-in for Google Play services' OAuth scope, as GoogleApiClient.Builder.addScope takes it.
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
