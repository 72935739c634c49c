/*
 * Zero-argument function object used as a data source: each invoke asks the shared
 * FileDataProvider to load big files, then returns that provider's big-file LiveData.
 */
package com.torsavio.library.function.main;

import androidx.lifecycle.LiveData;

import app.filemanager.FileDataProvider;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import media.MediaFile;

public final class BigFileSource extends Lambda<LiveData<List<? extends MediaFile>>> implements Function0<LiveData<List<? extends MediaFile>>> {
    public static final BigFileSource INSTANCE = new BigFileSource();

    public BigFileSource() {
        super(0);
    }

    @Override
    public final LiveData invoke() {
        FileDataProvider.Companion companion = FileDataProvider.Companion;

        FileDataProvider provider = companion.getInstance();
        // The load is requested before the LiveData is fetched, so every invoke triggers a new
        // big-file load.
        provider.loadBigDataFiles();
        companion = FileDataProvider.Companion;
        provider = companion.getInstance();
        LiveData liveData = provider.getBigDataLiveData();
        return liveData;
    }
}
