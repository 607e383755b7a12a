/* Stand-in for Firebase's FirebaseInstanceId (the real push tokens come from Google's servers): hands out one made-up token per process. */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;
    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /** Makes a token on the first call and returns the same one afterwards. */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = "standin-" + UUID.randomUUID();
        }
        return mToken;
    }
}
