/*
 * Zero-argument function object used as a data source: each invoke asks the shared
 * FileDataProvider to load audio files, then returns that provider's audio LiveData.
 */
package com.torsavio.library.function.main;

import androidx.lifecycle.LiveData;

import app.filemanager.FileDataProvider;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import media.MediaFile;

public final class AudioSource extends Lambda<LiveData<List<? extends MediaFile>>> implements Function0<LiveData<List<? extends MediaFile>>> {
    public static final AudioSource INSTANCE = new AudioSource();

    public AudioSource() {
        super(0);
    }

    @Override
    public final LiveData invoke() {
        FileDataProvider.Companion companion = FileDataProvider.Companion;

        FileDataProvider provider = companion.getInstance();
        // The load is requested before the LiveData is fetched, so every invoke triggers a new
        // audio load.
        provider.loadAudioFiles();
        companion = FileDataProvider.Companion;
        provider = companion.getInstance();
        LiveData liveData = provider.getAudioLiveData();
        return liveData;
    }
}
