/*
 * Listener for the home pop-up ad that MainActivity.loadHomePopAd shows. It recycles the ad once
 * it is dismissed, and it ignores show and interaction events after the non-null parameter check.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.Intrinsics;

import com.lbe.uniads.UniAds;

import com.lbe.uniads.AdListener;

public final class HomePopAdCallback implements AdListener {
    @Override
    public void onAdDismiss(UniAds ads) {
        Intrinsics.checkNotNullParameter(ads, "ads");
        ads.recycle();
    }

    @Override
    public void onAdInteraction(UniAds ads) {
        Intrinsics.checkNotNullParameter(ads, "ads");
    }

    @Override
    public void onAdShow(UniAds ads) {
        Intrinsics.checkNotNullParameter(ads, "ads");
    }
}
