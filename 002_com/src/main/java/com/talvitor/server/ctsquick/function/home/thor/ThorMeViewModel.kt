package com.talvitor.server.ctsquick.function.home.thor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * What the feature pages have done, for the Me page.
 */
class ThorMeViewModel : ViewModel() {

    /** Bytes freed by the last garbage clean. */
    private val garbageCleanedSize = MutableLiveData<Long>()

    /** Risk apps the last antivirus clean handled. */
    private val safeSolvedCount = MutableLiveData<Int>()

    fun onGarbageCleaned(size: Long) {
        garbageCleanedSize.postValue(size)
    }

    fun solveSafe(count: Int) {
        safeSolvedCount.postValue(count)
    }
}
