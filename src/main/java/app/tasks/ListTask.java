package app.tasks;

import android.os.AsyncTask;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one list of items. Elements with a "success" key are status entries giving success and
 * message; every other element is read by parse. Subclasses hand the result to their listener.
 */
public abstract class ListTask<T> extends AsyncTask<String, String, String> {

    private RequestBody params;

    protected ArrayList<T> items = new ArrayList<>();
    protected String success = "0",
            message="";

    protected ListTask(RequestBody params) {
        this.params = params;
    }

    protected abstract T parse(JSONObject c) throws JSONException;

    @Override
    protected String doInBackground(String... strings) {
        try {
            String jsonStr = NetworkUtils.postRequest(AppState.serverUrl, params);

            JSONObject rootObject = new JSONObject(jsonStr);
            JSONArray jsonArray = rootObject.getJSONArray("ONLINE_MP3");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                if (!c.has("success")) {
                    items.add(parse(c));
                }
                else{
                    success=c.getString("success");
                    message=c.getString("msg");
                }
            }

            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }
}
