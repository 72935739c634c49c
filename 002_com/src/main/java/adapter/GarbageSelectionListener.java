package adapter;

/**
 * Told when the user ticks or unticks one garbage row or a whole group.
 */
public interface GarbageSelectionListener {
    void onItemSelectionChanged(int groupPosition, int childPosition);

    void onGroupSelectionChanged(int groupPosition);
}
