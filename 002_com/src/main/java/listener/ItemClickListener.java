package listener;

/**
 * Taps on a list row: the row itself, and its check box.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, int position);

    default void onCheckBoxClick(T item) {
    }
}
