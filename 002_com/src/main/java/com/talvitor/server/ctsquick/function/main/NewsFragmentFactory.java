/*
 * Zero-argument Kotlin function that builds a new NewsFragment on each invoke. MainActivity passes
 * the shared INSTANCE to LazyKt.lazy, so the fragment is built only on first access.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.Lambda;

import com.talvitor.server.ctsquick.function.news.NewsFragment;

import kotlin.jvm.functions.Function0;

public final class NewsFragmentFactory extends Lambda<NewsFragment> implements Function0<NewsFragment> {
    public static final NewsFragmentFactory INSTANCE = new NewsFragmentFactory();

    @Override
    public final NewsFragment invoke() {
        return new NewsFragment();
    }

    public NewsFragmentFactory() {
        super(0);
    }
}
