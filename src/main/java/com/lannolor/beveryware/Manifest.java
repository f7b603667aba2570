/*
 * Permission-name constants for cloud-to-device messages and UA data, prefixed with the app
 * package.
 */
package com.lannolor.beveryware;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lannolor.beveryware.permission.C2D_MESSAGE";
        public static final String UA_DATA="com.lannolor.beveryware.permission.UA_DATA";
    }
}
