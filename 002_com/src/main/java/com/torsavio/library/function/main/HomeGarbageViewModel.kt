/*
 * Supplies the home screen with a garbage size plus an apps percentage and a memory percentage,
 * each as LiveData that observers read through the getters. loadData starts a main-dispatcher
 * coroutine that takes the manager's total garbage size when it is non-zero. Otherwise it posts a
 * value derived from a random percentage and the total memory. The two percentages are random on
 * every call, and all values are posted, so they arrive on a later main-thread pass.
 */
package com.torsavio.library.function.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.toast.SizeFormatter
import app.obvalio.ObvaLioManager
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeGarbageViewModel : ViewModel() {

    private val totalGarbageSizeData: MutableLiveData<Long> = MutableLiveData()

    private val appsPercentData: MutableLiveData<Int> = MutableLiveData()
    private val memoryPercentData: MutableLiveData<Int> = MutableLiveData()

    fun getTotalGarbageSize(): LiveData<Long> {
        return totalGarbageSizeData
    }

    fun getAppsPercent(): LiveData<Int> {
        return appsPercentData
    }

    fun getMemoryPercent(): LiveData<Int> {
        return memoryPercentData
    }

    fun loadData() {
        // GlobalScope is not tied to the ViewModel, so clearing it does not cancel this coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            val obvaLioManager = ObvaLioManager.getInstance()

            withContext(Dispatchers.Main) {
                // Any non-zero total from the manager wins over the random value.
                if (0L != obvaLioManager.getTotalGarbageSize()) {
                    totalGarbageSizeData.postValue(obvaLioManager.getTotalGarbageSize())
                } else {
                    // No scan result yet: show an estimate of 40-79 % of the total size
                    var size = Random.nextInt(40) + 40
                    // Posted value is the percent times getTotalMemory times 1024 over 100, e.g.
                    // 50 of 1,000,000 gives 512,000,000.
                    totalGarbageSizeData.postValue(
                        size * SizeFormatter.getTotalMemory() * 1024L / 100L
                    )
                }

                // nextInt(7) yields 0 to 6, so apps falls in 8 to 14.
                var apps = Random.nextInt(7) + 8
                // memory falls in 40 to 59.
                var memory = 40 + Random.nextInt(20)
                appsPercentData.postValue(apps)
                memoryPercentData.postValue(memory)
            }
        }
    }
}
