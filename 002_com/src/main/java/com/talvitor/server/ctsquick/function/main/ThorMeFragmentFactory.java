/*
 * Zero-argument Kotlin function that builds a new ThorMeFramgment on each invoke. MainActivity
 * wraps the shared INSTANCE in LazyKt.lazy, so the last tab's fragment is created once, on first
 * access.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.Lambda;

import com.talvitor.server.ctsquick.function.home.thor.ThorMeFramgment;

import kotlin.jvm.functions.Function0;

public final class ThorMeFragmentFactory extends Lambda<ThorMeFramgment> implements Function0<ThorMeFramgment> {
    public static final ThorMeFragmentFactory INSTANCE = new ThorMeFragmentFactory();

    @Override
    public final ThorMeFramgment invoke() {
        return new ThorMeFramgment();
    }

    public ThorMeFragmentFactory() {
        super(0);
    }
}
