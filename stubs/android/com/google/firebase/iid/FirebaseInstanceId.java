/* Stand-in for Firebase (not served here): only the members the app and the push library call. */
package com.google.firebase.iid;

import java.util.UUID;

/** One token is made for the install (this process) and kept. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
