/*
 * Signs a user in with e-mail and password. Each tap on the login button reads both fields and
 * posts a "user_login" request through LoginTask. The callback either stores the session and opens
 * MainActivity, or shows why the login failed.
 */
package com.calvenix.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.interfaces.LoginCallback;
import app.tasks.LoginTask;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.SessionManager;

import common.app.items.UserInfo;

/**
 * E-mail and password login; a successful login is saved and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final SessionManager session = new SessionManager(this);
        final ApiHelper api = new ApiHelper(this);
        final EditText emailEdit = findViewById(R.id.et_login_email);
        final EditText passwordEdit = findViewById(R.id.et_login_password);

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, so each attempt sends what is typed then.
                final String email = emailEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                new LoginTask(new LoginCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String status, String success, String message,
                                      String userId, String name, String userEmail, String authId) {
                        // Both must be "1": status says the reply was fetched and parsed, success
                        // says the server accepted the credentials.
                        if (status.equals("1") && success.equals("1")) {
                            // The entered password is saved with the user fields and the login
                            // type "normal", and the same values are placed in AppState.userInfo.
                            session.setLogin(userId, name, userEmail, password, "normal");
                            AppState.userInfo = new UserInfo(userId, name, userEmail, "", password, "normal");
                            AppState.isLogged = true;
                            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                            // MainActivity in the task instead of stacking a second one.
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            // Finishing removes the login screen, so back does not return to it.
                            finish();
                        } else {
                            // A fetched reply shows the server's own message; a failed request
                            // shows err_server.
                            Toast.makeText(LoginActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, api.getApiRequest("user_login", 0, password, "", "", "normal", "", "", "", "", "",
                        email, session.getDeviceToken(), "", "", "", "", null)).execute();
            }
        });
    }
}
