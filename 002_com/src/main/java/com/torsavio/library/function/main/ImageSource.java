/*
 * Zero-argument function object used as a data source: each invoke asks the shared
 * FileDataProvider to load photo files, then returns that provider's image LiveData.
 */
package com.torsavio.library.function.main;

import androidx.lifecycle.LiveData;

import app.filemanager.FileDataProvider;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import media.MediaFile;

public final class ImageSource extends Lambda<LiveData<List<? extends MediaFile>>> implements Function0<LiveData<List<? extends MediaFile>>> {
    public static final ImageSource INSTANCE = new ImageSource();

    public ImageSource() {
        super(0);
    }

    @Override
    public final LiveData invoke() {
        FileDataProvider.Companion companion = FileDataProvider.Companion;

        FileDataProvider provider = companion.getInstance();
        // The load is requested before the LiveData is fetched, so every invoke triggers a new
        // photo load.
        provider.loadPhotoFiles();
        companion = FileDataProvider.Companion;
        provider = companion.getInstance();
        LiveData liveData = provider.getImageLiveData();
        return liveData;
    }
}
