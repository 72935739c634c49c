package app.obvalio;

/**
 * What GarbageScanner reports to while it scans; the scan stops early once isCanceled is true.
 */
public interface GarbageScanCallback extends GarbageScanListener {
    boolean isCanceled();
}
