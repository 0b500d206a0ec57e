/*
 * Posts a request body to the server on a background thread and passes a completion code, the
 * server's success flag and message to StatusCallback. onStart is called on the UI thread before
 * the request, and onEnd on the UI thread after it.
 */
package app.tasks;

import android.os.AsyncTask;

import app.interfaces.StatusCallback;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusTask extends AsyncTask<String, String, String> {

    private StatusCallback listener;
    private RequestBody params;

    /**
     * The defaults "0" and "" reach onEnd if the request fails or the array has no elements.
     */
    private String success = "0",
            message="";

    public StatusTask(StatusCallback listener, RequestBody params) {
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

            // "1" means no exception occurred, not that the server accepted the request. With
            // several elements, the last element's success and msg win.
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
