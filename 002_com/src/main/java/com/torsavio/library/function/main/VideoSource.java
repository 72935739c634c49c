/*
 * Zero-argument function object used as a data source: each invoke asks the shared
 * FileDataProvider to load video files, then returns that provider's video LiveData.
 */
package com.torsavio.library.function.main;

import androidx.lifecycle.LiveData;

import app.filemanager.FileDataProvider;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import media.MediaFile;

public final class VideoSource extends Lambda<LiveData<List<? extends MediaFile>>> implements Function0<LiveData<List<? extends MediaFile>>> {
    public static final VideoSource INSTANCE = new VideoSource();

    public VideoSource() {
        super(0);
    }

    @Override
    public final LiveData invoke() {
        FileDataProvider.Companion companion = FileDataProvider.Companion;

        FileDataProvider provider = companion.getInstance();
        // The load is requested before the LiveData is fetched, so every invoke triggers a new
        // video load.
        provider.loadVideoFiles();
        companion = FileDataProvider.Companion;
        provider = companion.getInstance();
        LiveData liveData = provider.getVideoLiveData();
        return liveData;
    }
}
