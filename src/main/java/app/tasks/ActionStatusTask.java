/*
 * Posts a prepared request body to the server on a background thread. It reports a completion
 * code, the server's success flag and its message through StatusCallback. onStart runs before the
 * request and onEnd after it, both on the UI thread as AsyncTask arranges.
 */
package app.tasks;

import android.os.AsyncTask;

import app.interfaces.StatusCallback;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionStatusTask extends AsyncTask<String, String, String> {

    private StatusCallback listener;
    private RequestBody params;

    /**
     * These defaults reach onEnd when the response can't be read or its array is empty.
     */
    private String success = "0",
            message="";

    public ActionStatusTask(StatusCallback listener, RequestBody params) {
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
            }

            // "1" only means the request and parsing finished without an exception; the server's
            // own verdict is in success. When the array has several elements, the last one's
            // values win.
            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success,message);
        super.onPostExecute(s);
    }
}
