package app.obvalio;

/**
 * Progress of a garbage scan: the path being looked at and the size of each piece found.
 */
public interface GarbageScanListener {
    void onScanPath(String path);

    void onGarbageSize(long size);
}
