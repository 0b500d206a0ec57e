/*
 * Asks the server for the signed-in user's status. The constructor builds the "user_status"
 * request from the stored session id, doInBackground posts it and reads the reply, and
 * onPostExecute hands the fetch status, success flag and message to the ServerResponseListener.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import app.ui.listeners.ServerResponseListener;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.SessionManager;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server for the current user's status ("user_status") and reports its success flag and
 * message.
 */
public class ServerCheckTask extends AsyncTask<String, String, String> {

    private ServerResponseListener listener;
    private RequestBody params;

    private String success = "0",
            message="";

    public ServerCheckTask(Context ctx, ServerResponseListener listener) {
        this.listener = listener;
        // The session id is the only filled value besides the action name; every other argument is
        // empty, 0 or null.
        this.params = new ApiHelper(ctx).getApiRequest("user_status", 0, "", "", "", "", "", "", "", "",
                "", "", "", "", "", new SessionManager(ctx).getId(), "", null);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String jsonStr = NetworkUtils.postRequest(AppState.serverUrl, params);

            JSONObject rootObject = new JSONObject(jsonStr);
            JSONArray jsonArray = rootObject.getJSONArray("ONLINE_MP3");

            // The fields are overwritten per element, so the final element decides; an empty array
            // reports "0" with no message.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                success=c.getString("success");
                message=c.getString("msg");
            }

            // This is the fetch status only; whether the user is still allowed is in success.
            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected void onPostExecute(String s) {
        listener.onResponse(s,success,message);
        super.onPostExecute(s);
    }
}
