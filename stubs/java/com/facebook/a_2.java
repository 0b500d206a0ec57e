// Stand-in for the Facebook SDK's access token (com.facebook.AccessToken, minified): no Facebook sign-in here.
package com.facebook;

public class a_2 {

    /** The signed-in account's token; there is none. */
    public static a_2 g() {
        return null;
    }
}
