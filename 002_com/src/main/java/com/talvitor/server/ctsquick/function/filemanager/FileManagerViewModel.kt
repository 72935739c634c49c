package com.talvitor.server.ctsquick.function.filemanager

import android.app.Application
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.filemanager.FileDataProvider
import extensions.mediaDao
import media.MediaFile
import threading.TaskRunner
import java.io.File

/**
 * Deletes the files ticked on the file manager's lists: from the disk, from the media store and from
 * the file manager's store, then has the provider post its lists again.
 */
class FileManagerViewModel(application: Application) : AndroidViewModel(application) {
    private val deletedLiveData = MutableLiveData<List<MediaFile>>()

    /** The files of the last deletion that are gone from the disk. */
    fun getDeletedLiveData(): LiveData<List<MediaFile>> = deletedLiveData

    fun delete(files: List<MediaFile>) {
        val context = getApplication<Application>()
        TaskRunner.execute {
            val deleted = ArrayList<MediaFile>()
            for (mediaFile in files) {
                val file = File(mediaFile.path)
                if (file.exists() && !file.delete()) continue
                deleted.add(mediaFile)
                mediaDao(context).deletePath(mediaFile.path)
                try {
                    context.contentResolver.delete(
                        MediaStore.Files.getContentUri("external"),
                        MediaStore.Files.FileColumns.DATA + " = ?",
                        arrayOf(mediaFile.path)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            deletedLiveData.postValue(deleted)
            FileDataProvider.getInstance().reloadAllData()
        }
    }
}
