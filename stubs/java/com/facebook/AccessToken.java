// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken): no Facebook sign-in here.
package com.facebook;

public class AccessToken {

    /** The signed-in account's token; there is none. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
