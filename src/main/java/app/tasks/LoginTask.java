/*
 * Sends a login request on a background thread and reads the status and message from the response.
 * When present, it also reads the user's id, name, email and auth id. Everything goes to
 * LoginCallback.onEnd on the UI thread, after onStart was called before the request.
 */
package app.tasks;

import android.os.AsyncTask;

import app.interfaces.LoginCallback;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, String, String> {

    private LoginCallback listener;
    private RequestBody params;

    /**
     * Every field starts as a string, so onEnd never receives null; success stays "0" when nothing
     * was parsed.
     */
    private String success = "0",
            message="",user_id="",name="",email="",auth_id="";

    public LoginTask(LoginCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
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

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject c = jsonArray.getJSONObject(i);
                success=c.getString("success");
                message=c.getString("msg");
                // User fields are read only from an element that has user_id; a response without
                // them leaves the empty defaults.
                if(c.has("user_id")){

                    user_id=c.getString("user_id");
                    name=c.getString("name");
                    auth_id=c.getString("auth_id");
                    email=c.getString("email");
                }

            }

            // "1" when request and parsing complete, "0" on any exception. Values parsed before
            // the exception are still passed to onEnd.
            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success,message,user_id,name,email,auth_id);
        super.onPostExecute(s);
    }
}
