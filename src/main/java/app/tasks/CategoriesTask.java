/*
 * Loads the category list. ListTask posts the request and calls parse for each element of
 * "ONLINE_MP3" that is not a status entry. This class reports start and end to its
 * CategoriesListener.
 */
package app.tasks;

import app.interfaces.CategoriesListener;

import app.items.Category;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads categories.
 */
public class CategoriesTask extends ListTask<Category> {

    private CategoriesListener listener;

    public CategoriesTask(CategoriesListener listener, RequestBody params) {
        super(params);
        this.listener = listener;
    }

    @Override
    protected Category parse(JSONObject c) throws JSONException {
        // Every key is read with getString, so an element missing any of the three ends the whole
        // load with status "0".
        return new Category(c.getString("cid"), c.getString("category_name"), c.getString("category_image"));
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success,message,items);
        super.onPostExecute(s);
    }
}
