// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads, not served by any registry): the ad object every
// loader hands out. This build has no ad network, so no UniAds object is ever made; the types exist for callers.
package com.lbe.uniads;

public interface UniAds {

    /** How an ad is shown: as a view (express) or by itself over the screen (standalone). */
    enum AdsApiStyle {
        EXPRESS_ADS,
        STANDALONE_ADS
    }

    /** What an ad needs attached before it loads: an activity, or nothing beyond the application. */
    enum AdsScope {
        ACTIVITY,
        APPLICATION
    }

    /** The ad format of a page; {@code value} is its number in {@code UniAdsProto.AdsPage.c}. */
    enum AdsType {
        SPLASH(1, AdsApiStyle.EXPRESS_ADS, AdsScope.ACTIVITY),
        NATIVE_EXPRESS(2, AdsApiStyle.EXPRESS_ADS, AdsScope.APPLICATION),
        CONTENT_EXPRESS(3, AdsApiStyle.EXPRESS_ADS, AdsScope.ACTIVITY),
        DRAW_EXPRESS(4, AdsApiStyle.EXPRESS_ADS, AdsScope.APPLICATION),
        FULLSCREEN_VIDEO(5, AdsApiStyle.STANDALONE_ADS, AdsScope.ACTIVITY),
        REWARD_VIDEO(6, AdsApiStyle.STANDALONE_ADS, AdsScope.ACTIVITY);

        public final int value;
        public final AdsApiStyle apiStyle;
        public final AdsScope scope;

        AdsType(int value, AdsApiStyle apiStyle, AdsScope scope) {
            this.value = value;
            this.apiStyle = apiStyle;
            this.scope = scope;
        }

        /** The type numbered {@code value}, or null for a number this SDK does not know. */
        public static AdsType valueOf(int value) {
            for (AdsType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    /** The ad network behind a placement; {@code value} is its number in {@code UniAdsProto.PlacementInfo.a}. */
    enum AdsProvider {
        TT(1),
        GDT(2),
        KS(3),
        BAIDU(4),
        MTG(5);

        public final int value;

        AdsProvider(int value) {
            this.value = value;
        }

        /** The provider numbered {@code value}, or null for a number this SDK does not know. */
        public static AdsProvider valueOf(int value) {
            for (AdsProvider provider : values()) {
                if (provider.value == value) {
                    return provider;
                }
            }
            return null;
        }
    }

    AdsType getAdsType();

    AdsProvider getAdsProvider();

    /** The page (placement name) the ad was loaded for. */
    String getAdsPageName();

    boolean isExpired();

    void registerCallback(AdListener listener);

    void recycle();
}
