/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid), which is not served. There is no Firebase
 * project or server here, so no instance token is ever issued: getToken() answers null, as the real
 * library does while it has no token.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** No token has been issued (see the file header). */
    public String getToken() {
        return null;
    }
}
