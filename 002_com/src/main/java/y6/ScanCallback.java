package y6;

import java.util.List;

/**
 * Progress of AppData's risk scan: the percent done, and the scan items each time one of them starts or ends.
 */
public interface ScanCallback {
    void onPercentUpdate(int percent);

    void onScanCallback(List<RiskItem> privacyItems);
}
