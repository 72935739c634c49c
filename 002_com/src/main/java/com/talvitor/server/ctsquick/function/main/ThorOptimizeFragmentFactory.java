/*
 * Zero-argument Kotlin function that builds a new ThorOptimizeFragment on each invoke.
 * MainActivity wraps the shared INSTANCE in LazyKt.lazy, so the fragment is created once, on first
 * access, and sits at pager index 1.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.Lambda;

import com.talvitor.server.ctsquick.function.home.thor.ThorOptimizeFragment;

import kotlin.jvm.functions.Function0;

public final class ThorOptimizeFragmentFactory extends Lambda<ThorOptimizeFragment> implements Function0<ThorOptimizeFragment> {
    public static final ThorOptimizeFragmentFactory INSTANCE = new ThorOptimizeFragmentFactory();

    @Override
    public final ThorOptimizeFragment invoke() {
        return new ThorOptimizeFragment();
    }

    public ThorOptimizeFragmentFactory() {
        super(0);
    }
}
