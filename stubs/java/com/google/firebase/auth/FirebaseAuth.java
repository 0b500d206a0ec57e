// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): no Google sign-in here.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user; there is none. */
    public Object getCurrentUser() {
        return null;
    }
}
