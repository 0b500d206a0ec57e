package app.interfaces;

/**
 * Row taps by index in the full list, and notice after filtering.
 */
public interface AdapterClickCallback {

    void onDataChanged();

    void onItemClick(int position);
}
