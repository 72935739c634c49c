/*
 * Wraps the VideoCleanManager singleton for the video cleaning screen. Scanning and deleting run
 * on the IO dispatcher, and each result is posted to the LiveData on the main thread. The other
 * methods call the manager directly on the caller's thread. The coroutines run in GlobalScope, so
 * work already started keeps going after the ViewModel is cleared.
 */
package com.torsavio.library.function.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import t7.DeleteSizeListener
import t7.ScanResult2
import t7.VideoCleanManager
import t7.VideoEntry
import app.toast.DeleteCallback

class VideoCleanViewModel : ViewModel() {

    //LiveData
    private val mutableVideoLiveData = MutableLiveData<ScanResult2>()
    /**
     * Read-only view for observers. Only this class sets the value, and always from
     * Dispatchers.Main.
     */
    val videoLiveData: LiveData<ScanResult2>
        get() = mutableVideoLiveData

    //是否使能
    fun isVideoCleanEnable(appScene: Int): Boolean {
        return VideoCleanManager.getInstance().isVideoCleanEnable(appScene)
    }

    fun checkCleanEnable(appScene: Int): Boolean {
        return VideoCleanManager.getInstance().checkCleanEnable(appScene)
    }

    //查询清理信息
    fun startLoadVideoInfo(type: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            // Blocking manager call. It runs on IO so the main thread stays free.
            val videoCleanBean = VideoCleanManager.getInstance().getVideoCleanInfo(type)
            withContext(Dispatchers.Main) {
                mutableVideoLiveData.value = videoCleanBean
            }
        }
    }

    //清除选择的文件
    fun cleanSelectedVideo(
        type: Int,
        callback: DeleteCallback<Int>,
        deleteSizeListener: DeleteSizeListener? = null
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            val deleteCount = VideoCleanManager.getInstance().deleteSelected(type, deleteSizeListener)
            // Re-querying after the delete makes the posted result show what remains, not the list
            // from before the delete.
            val videoCleanBean = VideoCleanManager.getInstance().getVideoCleanInfo(type)
            withContext(Dispatchers.Main) {
                mutableVideoLiveData.value = videoCleanBean
                // Runs after the LiveData update, so when the callback fires, observers already
                // hold the post-delete result.
                callback.onDeleted(deleteCount)
            }
        }
    }

    fun updateWithNoGarbage(appScene: Int) {
        VideoCleanManager.getInstance().updateWithNoGarbage(appScene)
    }

    //已选择的大小
    fun getSelectedSize(appScene: Int): Long {
        return VideoCleanManager.getInstance().getSelectedSize(appScene)
    }

    //视频条目列表
    fun getVideoEntryList(): ArrayList<VideoEntry> {
        return VideoCleanManager.getInstance().getVideoEntryList()
    }
}
