/*
 * Builds a chain of five media-type links, from video down to big files, each paired with a source
 * lambda. It binds the chain to two LiveData holders that the view reads through read-only
 * getters. How items are spread over the two holders is decided by DataLink.
 */
package com.torsavio.library.function.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import filelink.DataLink;
import filelink.FileManagerItem;

import kotlin.Metadata;

@Metadata
public final class HomeFileViewModel extends ViewModel {

    private final MutableLiveData<FileManagerItem> fileManagerOne = new MutableLiveData<>();

    private final MutableLiveData<FileManagerItem> fileManagerTwo = new MutableLiveData<>();


    // Each link wraps the previous one, so the video link is the head of the chain
    private final DataLink createDataLink() {
        // The big-file link is built around null, so it ends the chain.
        DataLink dataLink = new DataLink(null, "media_type_bigfile", BigFileSource.INSTANCE);
        dataLink = new DataLink(dataLink, "media_type_doc", DocSource.INSTANCE);
        dataLink = new DataLink(dataLink, "media_type_audio", AudioSource.INSTANCE);
        dataLink = new DataLink(dataLink, "media_type_image", ImageSource.INSTANCE);
        dataLink = new DataLink(dataLink, "media_type_video", VideoSource.INSTANCE);
        return dataLink;
    }

    public final LiveData<FileManagerItem> getFirstFileManagerLiveData() {
        return this.fileManagerOne;
    }

    public final LiveData<FileManagerItem> getSecondFileManagerLiveData() {
        return this.fileManagerTwo;
    }

    public final void loadData() {
        // Every call builds a fresh chain and binds it to the same two holders.
        this.createDataLink().bind(this.fileManagerOne, this.fileManagerTwo);
    }
}
