package app.tasks;

import android.os.AsyncTask;

import app.interfaces.CategoriesListener;

import app.items.Category;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads categories. Elements with a "success" key are status entries.
 */
public class CategoriesTask extends AsyncTask<String, String, String> {

    private CategoriesListener listener;
    private RequestBody params;

    private ArrayList<Category> categories = new ArrayList<>();
    private String success = "0",
            message="";

    public CategoriesTask(CategoriesListener listener, RequestBody params) {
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
                if (!c.has("success")) {

                    String cat_id = c.getString("cid");
                    String cat_name = c.getString("category_name");
                    String cat_img = c.getString("category_image");

                    categories.add(new Category(cat_id, cat_name, cat_img));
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

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success,message,categories);
        super.onPostExecute(s);
    }
}
