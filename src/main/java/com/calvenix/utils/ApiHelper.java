package com.calvenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.interfaces.ItemClickListener;

import com.calvenix.country.LoginActivity;
import com.calvenix.country.R;
import com.calvenix.country.SplashActivity;

import common.app.items.UserInfo;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Request building, network check, dialogs and login state for the screens.
 */
public class ApiHelper {

    private Context context;
    private ItemClickListener listener;
    private SessionManager session;

    public ApiHelper(Context context) {
        this(context, null);
    }

    public ApiHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        session = new SessionManager(context);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Builds the form posted to the server. Empty slots are left out; s6-s9, s12, s13, s15 and
    // file are sent by no request.
    public RequestBody getApiRequest(String method, int page, String password, String id, String searchText,
                                     String type, String message, String s6, String s7, String s8, String s9,
                                     String email, String deviceToken, String s12, String s13, String userId,
                                     String s15, File file) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("method_name", method)
                .add("page", String.valueOf(page));
        addField(builder, "password", password);
        addField(builder, "id", id);
        // the screens keep a search's spaces as %20; the form encodes the text itself
        addField(builder, "search_text", searchText.replace("%20", " "));
        addField(builder, "type", type);
        addField(builder, "message", message);
        addField(builder, "email", email);
        addField(builder, "device_token", deviceToken);
        addField(builder, "user_id", userId);
        return builder.build();
    }

    private void addField(FormBody.Builder builder, String name, String value) {
        if (value != null && !value.isEmpty()) {
            builder.add(name, value);
        }
    }

    public void handleItemClick(int position, String type) {
        listener.onItemClick(position, type);
    }

    public void showErrorDialog(String title, String message) {
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .show();
    }

    public void showInfoDialog(String message) {
        showErrorDialog(context.getString(R.string.app_name), message);
    }

    // the server answered "-2" (blocked user or ended session): signed out, the app starts again as a guest
    public void handleSessionExpired(String message) {
        logout();
        new AlertDialog.Builder(context, R.style.ThemeDialog)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, SplashActivity.class));
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    // shows in container the empty view for message: no connection, server error or (any other
    // message) no data; retry runs on its Try again button, which is hidden when retry is null
    public void showEmptyView(FrameLayout container, String message, View.OnClickListener retry) {
        int layout = R.layout.layout_err_nodata;
        if (message.equals(context.getString(R.string.err_internet_not_conn))) {
            layout = R.layout.layout_err_internet;
        } else if (message.equals(context.getString(R.string.err_server))) {
            layout = R.layout.layout_err_server;
        }
        View emptyLayout = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(message);
        View tryButton = emptyLayout.findViewById(R.id.btn_empty_try);
        if (retry == null) {
            tryButton.setVisibility(View.GONE);
        } else {
            tryButton.setOnClickListener(retry);
        }
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(emptyLayout);
    }

    // no ad network here: the banner place stays hidden
    public void showBannerAd(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public boolean shouldHideView() {
        return true;
    }

    public boolean isLoggedIn() {
        return AppState.isLogged;
    }

    // the drawer's login/logout item: a signed-in user is signed out first; the login screen opens,
    // and MainActivity's menu is refreshed when it comes back (onResume)
    public void login() {
        if (isLoggedIn()) {
            logout();
            Toast.makeText(context, context.getString(R.string.logout), Toast.LENGTH_SHORT).show();
        }
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public void logout() {
        session.logout();
        AppState.isLogged = false;
        AppState.userInfo = new UserInfo("guest", "Guest", "", "", "", "");
    }

    public void setupWindow(Window window) {
        window.setStatusBarColor(Color.BLACK);
    }
}
