/*
 * Plain holder for one path with its package and size. The three-argument constructor fills all
 * fields at once, which is how scanSystemCache builds entries; the no-arg constructor leaves them
 * null or zero.
 */
package app.obvalio;

/**
 * One part of a garbage entry: a file or folder on the storage and its size.
 */
public class GarbageItem {
    /**
     * Absolute when built by scanSystemCache, which passes the cache folder's absolutePath.
     */
    private String path;
    private String packageName;
    /**
     * In bytes when built by the scan: the sum of file lengths under the folder, always above zero
     * there.
     */
    private long garbageSize;

    public GarbageItem() {
    }

    public GarbageItem(String path, String packageName, long garbageSize) {
        this.path = path;
        this.packageName = packageName;
        this.garbageSize = garbageSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getGarbageSize() {
        return garbageSize;
    }

    public void setGarbageSize(long garbageSize) {
        this.garbageSize = garbageSize;
    }
}
