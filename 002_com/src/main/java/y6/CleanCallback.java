package y6;

/**
 * Progress of AppData's clean of the risks found: the percent done and the risk being handled.
 */
public interface CleanCallback {
    void onCleaning(int percent);

    void onCleanItem(String itemRisk);
}
