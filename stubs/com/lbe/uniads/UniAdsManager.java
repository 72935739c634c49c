// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): the SDK's entry. It holds the ads configuration
// (pages, each with an ad type and its network placements) and makes loaders for configured pages. This build has
// no ad network: every loader's load ends in its load-failure callback.
package com.lbe.uniads;

import com.lbe.uniads.proto.nano.UniAdsProto;

import android.text.TextUtils;
import android.util.Log;

public final class UniAdsManager {
    private static final String TAG = "UniAds";
    private static UniAdsManager instance;

    private UniAdsProto.AdsConfiguration configuration;
    private boolean initialized;

    private UniAdsManager() {
    }

    public static synchronized UniAdsManager getInstance() {
        if (instance == null) {
            instance = new UniAdsManager();
        }
        return instance;
    }

    /**
     * Starts the SDK (the app calls it once the user agreed to the privacy policy); a non-null configuration is
     * taken as by updateConfiguration. Before the start every load fails without being tried.
     */
    public synchronized void initialize(byte[] configuration) {
        initialized = true;
        if (configuration != null) {
            updateConfiguration(configuration);
        }
    }

    synchronized boolean isInitialized() {
        return initialized;
    }

    /** Version ({@code a}) of the configuration held; 0 when there is none. */
    public synchronized int getVersion() {
        return configuration != null ? configuration.a : 0;
    }

    /**
     * Takes a serialized {@code UniAdsProto.AdsConfiguration} when none is held or its version is higher than the
     * held one's. Bytes that do not parse are refused.
     */
    public synchronized void updateConfiguration(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        try {
            UniAdsProto.AdsConfiguration update = UniAdsProto.AdsConfiguration.parseFrom(bytes);
            if (configuration == null || update.a > configuration.a) {
                configuration = update;
                Log.i(TAG, "configuration " + update.a + " taken, " + update.e.length + " pages");
            } else {
                Log.i(TAG, "configuration " + update.a + " refused: holding " + configuration.a);
            }
        } catch (Exception e) {
            Log.w(TAG, "configuration refused: " + e);
        }
    }

    /** The configured page of that name, or null. */
    public synchronized UniAdsProto.AdsPage getAdsPage(String pageName) {
        if (configuration == null || TextUtils.isEmpty(pageName)) {
            return null;
        }
        for (UniAdsProto.AdsPage page : configuration.e) {
            if (pageName.equals(page.a)) {
                return page;
            }
        }
        return null;
    }

    public AdRequest<StandaloneAds> createStandaloneLoader(String pageName) {
        return createLoader(pageName, UniAds.AdsApiStyle.STANDALONE_ADS);
    }

    public AdRequest<ExpressAd> createExpressLoader(String pageName) {
        return createLoader(pageName, UniAds.AdsApiStyle.EXPRESS_ADS);
    }

    public AdRequest<ExpressFragmentAd> createExpressFragmentLoader(String pageName) {
        return createLoader(pageName, UniAds.AdsApiStyle.EXPRESS_ADS);
    }

    /** A loader for a configured page with placements whose type is of that style; otherwise null. */
    private <T extends UniAds> AdRequest<T> createLoader(String pageName, UniAds.AdsApiStyle style) {
        UniAdsProto.AdsPage page = getAdsPage(pageName);
        if (page == null || page.d.length == 0) {
            return null;
        }
        UniAds.AdsType type = UniAds.AdsType.valueOf(page.c);
        if (type == null || type.apiStyle != style) {
            return null;
        }
        return new AdRequest<>(pageName, type);
    }
}
