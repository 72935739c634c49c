package app.obvalio;

import java.util.ArrayList;
import java.util.List;

/**
 * One garbage entry found by a scan, stored as JSON by ObvaLioManager. appGarbageName is the
 * absolute path of the file or folder, the package name of a running app, or one of the names in
 * AppGarbageName; subGarbages holds the parts of the app-cache entry.
 */
public class GarbageInfo {
    private String appGarbageName;
    private String appPackageName;
    private int garbageType;
    private long totalSize;
    private List<GarbageItem> subGarbages = new ArrayList<>();
    private String descp;

    public GarbageInfo() {
    }

    public String getAppGarbageName() {
        return appGarbageName;
    }

    public void setAppGarbageName(String appGarbageName) {
        this.appGarbageName = appGarbageName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public int getGarbageType() {
        return garbageType;
    }

    public void setGarbageType(int garbageType) {
        this.garbageType = garbageType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<GarbageItem> getSubGarbages() {
        return subGarbages;
    }

    public void setSubGarbages(List<GarbageItem> subGarbages) {
        this.subGarbages = subGarbages;
    }

    public String getDescp() {
        return descp;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }
}
