/*
 * Posts the text of the suggestion field to the server as the message of a user_suggest request,
 * together with the current user's id. Each tap on Send builds a new request from the field's text
 * at that moment and starts a new StatusTask. The result is reported only through a toast.
 */
package com.calvenix.country;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.interfaces.StatusCallback;
import app.tasks.StatusTask;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;

/**
 * Sends the user's suggestion text to the server.
 */
public class SuggestionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        final ApiHelper api = new ApiHelper(this);
        final EditText suggestionEdit = findViewById(R.id.et_suggestion);

        findViewById(R.id.button_suggestion_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field is empty, the message is an empty string, which getApiRequest
                // leaves out of the form.
                new StatusTask(new StatusCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String status, String success, String message) {
                        // A status of "1" shows the server's own message; any other status shows
                        // the generic server error text.
                        Toast.makeText(SuggestionActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                                Toast.LENGTH_SHORT).show();
                    }
                }, api.getApiRequest("user_suggest", 0, "", "", "", "", suggestionEdit.getText().toString(),
                        "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null)).execute();
            }
        });
    }
}
