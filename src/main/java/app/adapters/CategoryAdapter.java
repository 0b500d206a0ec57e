package app.adapters;

import android.content.Context;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Category;

/**
 * Category grid cell, with the loading row while more pages may come.
 */
public class CategoryAdapter extends RowAdapter<Category> {

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        super(categories, R.layout.row_cell, null, true);
    }

    @Override
    protected String nameOf(Category category) {
        return category.getName();
    }
}
