package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.interfaces.AdapterClickCallback;

/**
 * Base of the list adapters: rows of one layout over the caller's list, with the name in tv_name.
 * getFilter() narrows the shown rows by name. With footer on, a trailing loading row
 * (row_footer) shows while more pages may come. A tapped row goes to the callback, if any, as its
 * index in the caller's list.
 */
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int TYPE_FOOTER = 1;

    protected final ArrayList<T> items;
    private ArrayList<T> shown;
    private final int layout;
    private final AdapterClickCallback callback;
    private boolean footer;

    protected RowAdapter(ArrayList<T> items, int layout, AdapterClickCallback callback, boolean footer) {
        this.items = items;
        this.shown = items;
        this.layout = layout;
        this.callback = callback;
        this.footer = footer;
    }

    /** The text the row shows and the filter matches. */
    protected abstract String nameOf(T item);

    protected void bind(View row, T item) {
        ((TextView) row.findViewById(R.id.tv_name)).setText(nameOf(item));
    }

    /** The item at this adapter position (of the filtered rows while a filter is on). */
    public T getItem(int position) {
        return shown.get(position);
    }

    public boolean isFooter(int position) {
        return hasFooter() && position == shown.size();
    }

    // pages hold 10 rows, so after a part page no more come
    private boolean hasFooter() {
        return footer && items.size() % 10 == 0;
    }

    public void removeFooter() {
        footer = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hasFooter() ? shown.size() + 1 : shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_FOOTER ? R.layout.row_footer : layout, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            return;
        }
        final T item = shown.get(position);
        bind(holder.itemView, item);
        if (callback != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(items.indexOf(item));
                }
            });
        }
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            ArrayList<T> found = items;
            if (!query.isEmpty()) {
                found = new ArrayList<>();
                for (T item : items) {
                    if (nameOf(item).toLowerCase().contains(query)) {
                        found.add(item);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shown = (ArrayList<T>) results.values;
            notifyDataSetChanged();
            if (callback != null) {
                callback.onDataChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
