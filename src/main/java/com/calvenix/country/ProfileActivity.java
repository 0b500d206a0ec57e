/*
 * Shows the name and e-mail of AppState.userInfo in two text views. The values are read once in
 * onCreate, so a sign-in or sign-out elsewhere does not change a screen already open.
 */
package com.calvenix.country;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.utils.AppState;

/**
 * Shows the signed-in user's name and e-mail.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.tv_profile_name)).setText(AppState.userInfo.getName());
        ((TextView) findViewById(R.id.tv_profile_email)).setText(AppState.userInfo.getEmail());
    }
}
