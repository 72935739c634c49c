// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): a loader for one page. This build has no ad network,
// so load() always ends in the listener's onLoadFailure(), posted to the main looper; nothing is ever ready.
package com.lbe.uniads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class AdRequest<T extends UniAds> {
    private static final String TAG = "UniAds";

    private final String pageName;
    private final UniAds.AdsType adsType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<AdExtensions.Key<?>, Object> extensions = new HashMap<>();
    private WeakReference<Activity> activity;
    private AdLoadListener<T> loadListener;
    private int width = -1;
    private int height = -1;
    private long showDelayMillis;
    private long timeoutMillis;

    AdRequest(String pageName, UniAds.AdsType adsType) {
        this.pageName = pageName;
        this.adsType = adsType;
    }

    public boolean hasActivity() {
        return activity != null && activity.get() != null;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity != null ? new WeakReference<>(activity) : null;
    }

    public void setLoadListener(AdLoadListener<T> listener) {
        this.loadListener = listener;
    }

    /** Size of the ad view in px; -1 leaves a side to the ad. */
    public void setAdsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public <E> void setExtension(AdExtensions.Key<E> key, E value) {
        extensions.put(key, value);
    }

    /** How long a loaded ad waits before it is shown. */
    public void setShowDelay(long millis) {
        this.showDelayMillis = millis;
    }

    public void load() {
        load(0L);
    }

    /**
     * Loads with the given time limit (0: the SDK's own). With no ad network in this build the load fails at once:
     * the listener set now is told, on the main looper.
     */
    public void load(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        final AdLoadListener<T> listener = loadListener;
        Log.i(TAG, "load " + pageName + " (" + adsType + ", " + width + "x" + height + ", delay " + showDelayMillis
                + " ms, limit " + timeoutMillis + " ms, activity " + hasActivity() + ", extensions "
                + extensions.keySet() + "): " + (UniAdsManager.getInstance().isInitialized()
                ? "no ad network" : "SDK not started") + ", failed");
        if (listener != null) {
            mainHandler.post(listener::onLoadFailure);
        }
    }
}
