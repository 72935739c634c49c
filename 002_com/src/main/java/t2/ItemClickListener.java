package t2;

/**
 * A tap on one item of a list; the item is passed as it was bound.
 */
public interface ItemClickListener {
    void onClick(Object item);
}
