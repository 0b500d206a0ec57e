package app.interfaces;

/**
 * Item click that carries a position and a type string.
 */
public interface ItemClickListener {

    void onItemClick(int position, String type);
}
