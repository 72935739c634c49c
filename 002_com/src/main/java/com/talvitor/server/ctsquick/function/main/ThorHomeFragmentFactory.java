/*
 * Zero-argument Kotlin function that builds a new ThorHomeFragment on each invoke. MainActivity
 * wraps the shared INSTANCE in LazyKt.lazy, so the home tab fragment is created once, on first
 * access.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.Lambda;

import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment;

import kotlin.jvm.functions.Function0;

public final class ThorHomeFragmentFactory extends Lambda<ThorHomeFragment> implements Function0<ThorHomeFragment> {
    public static final ThorHomeFragmentFactory INSTANCE = new ThorHomeFragmentFactory();

    @Override
    public final ThorHomeFragment invoke() {
        return new ThorHomeFragment();
    }

    public ThorHomeFragmentFactory() {
        super(0);
    }
}
