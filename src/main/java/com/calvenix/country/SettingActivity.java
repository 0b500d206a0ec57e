/*
 * Lets the user view and change the server address stored by SessionManager. When the screen
 * opens, the field is filled from the session. Save writes the typed text back and copies the
 * session's stored value into the shared AppState.serverUrl.
 */
package com.calvenix.country;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calvenix.utils.AppState;
import com.calvenix.utils.SessionManager;

/**
 * Edits the server address the app talks to.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final SessionManager session = new SessionManager(this);
        final EditText serverEdit = findViewById(R.id.et_setting_server);
        serverEdit.setText(session.getServerUrl());

        findViewById(R.id.button_setting_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setServerUrl(serverEdit.getText().toString());
                // The value is read back from the session rather than taken from the field, so
                // AppState holds whatever the session actually stored.
                AppState.serverUrl = session.getServerUrl();
                Toast.makeText(SettingActivity.this, getString(R.string.setting_saved), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
