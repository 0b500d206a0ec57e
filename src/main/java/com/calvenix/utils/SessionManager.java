package com.calvenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvenix.country.R;

/**
 * The saved login and settings, in the "session" preferences.
 */
public class SessionManager {

    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOGIN_REQUIRED = "login_required";
    private static final String KEY_LOGIN_PENDING = "login_pending";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_SERVER_URL = "server_url";

    private Context context;
    private SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
        AppState.serverUrl = getServerUrl();
    }

    public void setLogin(String userId, String name, String email, String password, String loginType) {
        prefs.edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putString(KEY_PASSWORD, password)
                .putString(KEY_LOGIN_TYPE, loginType)
                .putBoolean(KEY_LOGGED_IN, true)
                .apply();
    }

    public void logout() {
        prefs.edit()
                .putBoolean(KEY_LOGGED_IN, false)
                .putBoolean(KEY_LOGIN_PENDING, false)
                .apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoginRequired(boolean required) {
        prefs.edit().putBoolean(KEY_LOGIN_REQUIRED, required).apply();
    }

    // a one-time request to sign in again at the next start
    public boolean isLoginRequired() {
        return prefs.getBoolean(KEY_LOGIN_REQUIRED, false);
    }

    // a saved login that is renewed when the app starts
    public boolean hasSocialLogin() {
        return prefs.getBoolean(KEY_LOGIN_PENDING, false);
    }

    public void setLoginPending(boolean pending) {
        prefs.edit().putBoolean(KEY_LOGIN_PENDING, pending).apply();
    }

    // the server's id of the signed-in user
    public String getId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public String getName() {
        return prefs.getString(KEY_NAME, "");
    }

    // the login id: the e-mail that user_login is sent with
    public String getEmail() {
        return prefs.getString(KEY_EMAIL, "");
    }

    public String getPassword() {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public String getLoginType() {
        return prefs.getString(KEY_LOGIN_TYPE, "");
    }

    // a social login keeps its access token as the password
    public String getAccessToken() {
        return getPassword();
    }

    // no push service here, so there is no device token
    public String getDeviceToken() {
        return "";
    }

    public String getServerUrl() {
        return prefs.getString(KEY_SERVER_URL, context.getString(R.string.server_url));
    }

    public void setServerUrl(String url) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply();
    }
}
