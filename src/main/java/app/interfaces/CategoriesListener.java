package app.interfaces;

import app.items.Category;

import java.util.ArrayList;

/**
 * Start and end of a category load, with its status fields.
 */
public interface CategoriesListener {

    void onStart();

    void onEnd(String status, String success, String message, ArrayList<Category> categories);
}
