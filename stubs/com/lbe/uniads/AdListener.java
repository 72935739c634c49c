// Stand-in for the maker's UniAds ad SDK (com.lbe.uniads): events of an ad on screen. No ad is ever shown in this
// build, so these never run.
package com.lbe.uniads;

public interface AdListener {
    void onAdShow(UniAds ads);

    void onAdInteraction(UniAds ads);

    void onAdDismiss(UniAds ads);
}
