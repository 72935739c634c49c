package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.Intrinsics;

import com.lbe.uniads.Ad;

import ads.AdListener;

/**
 * Recycles the ad on dismiss. All three callbacks throw if given a null ad.
 */
public final class HomePopAdCallback implements AdListener {
    @Override
    public void onAdDismiss(Ad ads) {
        Intrinsics.checkNotNullParameter(ads, "ads");
        ads.recycle();
    }

    @Override
    public void onAdInteraction(Ad ads) {
        Intrinsics.checkNotNullParameter(ads, "ads");
    }

    @Override
    public void onAdShow(Ad ads) {
        Intrinsics.checkNotNullParameter(ads, "ads");
    }
}
