/*
 * Lists running third-party apps for a speed-up screen and force-stops them one at a time while
 * publishing progress. loadMemoryAppInfo must run first: it fetches the list on the IO dispatcher,
 * attaches icons, drops this app's own entry, and then publishes the list and its count on the
 * main thread. startSpeedUp walks that published list, stopping each package, waiting a random
 * pause and posting the remaining count. The pause and resume calls flip a flag that the loop
 * checks after each app, and releaseData cancels the running job.
 */
package com.torsavio.library.function.memory

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvitor.server.ctsquick.App
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import runningapp.RunningAppInfo

class MemoryAccelerateViewModel : ViewModel() {

    /**
     * Set once from the loaded list size and not lowered while cleaning, unlike the LiveData
     * count.
     */
    private var mCleanAppCount: Int = 0
    private var mSpeedUpCleanJob: Job? = null
    private val mMemoryAppInfo: MutableLiveData<List<RunningAppInfo>> by lazy {
        MutableLiveData<List<RunningAppInfo>>()
    }
    private val mMemoryAppCount: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    private val mCleanAppCompleteState: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    /**
     * Starts true so cleaning proceeds until a pause is requested.
     */
    private var mIsResumeSpeedUpClean: Boolean = true
    private val mRandom: Random = Random()

    fun getMemoryAppInfo(): MutableLiveData<List<RunningAppInfo>> {
        return mMemoryAppInfo
    }

    fun getMemoryAppCount(): MutableLiveData<Int> {
        return mMemoryAppCount
    }

    fun getCleanCompleteAppState(): MutableLiveData<Boolean> {
        return mCleanAppCompleteState
    }

    fun getCleanAppCount(): Int {
        return mCleanAppCount
    }

    /**
     * Gives null for a null package or one the package manager cannot find.
     */
    private fun getAppIcon(packageName: String?, packageManager: PackageManager): Drawable? {
        if (null == packageName) return null
        val applicationInfo = try {
            packageManager.getApplicationInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        return applicationInfo.loadIcon(packageManager)
    }

    fun loadMemoryAppInfo() {
        GlobalScope.launch(Dispatchers.IO) {
            var runningThirdAppList: ArrayList<RunningAppInfo>? = null
            // Any failure leaves the list null, and then nothing is published at all.
            try {
                runningThirdAppList = RunningAppManager
                    .getRunningApps(App.getContext())
            } catch (e: Exception) {
            }
            runningThirdAppList?.let {
                var packageManager: PackageManager =
                    App.getContext().packageManager
                // Keeps the matching own-package entry, which is removed after the loop because
                // removing inside forEach would break the iteration.
                var runningAppInfo: RunningAppInfo? = null
                it.forEach {
                    val packageName = it.packageName
                    it.icon = getAppIcon(packageName, packageManager)
                    // Our own app is not listed for cleaning
                    if (TextUtils.equals(
                            it.packageName,
                            App.getContext().packageName
                        )
                    ) {
                        runningAppInfo = it
                    }
                }
                if (null != runningAppInfo) {
                    it.remove(runningAppInfo!!)
                }
                withContext(Dispatchers.Main) {
                    // setValue must run on the main thread, hence the switch to the main
                    // dispatcher.
                    mMemoryAppInfo.setValue(it)
                    mMemoryAppCount.setValue(it.size)
                    mCleanAppCount = it.size
                    if (it.isEmpty()) {
                        // With nothing to clean, completion is signalled right away.
                        mCleanAppCompleteState.postValue(true)
                    }
                }
            }
        }
    }

    fun onPauseSpeedUpCleanJob() {
        mIsResumeSpeedUpClean = false
    }

    fun onResumeSpeedUpCleanJob() {
        mIsResumeSpeedUpClean = true
    }

    fun releaseData() {
        mSpeedUpCleanJob?.cancel()
    }

    fun startSpeedUp() {
        mSpeedUpCleanJob = GlobalScope.launch(Dispatchers.Main) {
            var memoryAppInfo = mMemoryAppInfo.getValue()
            // This is null when no list has been published yet, and then completion is posted
            // without stopping anything.
            if (null == memoryAppInfo) {
                mCleanAppCompleteState.postValue(true)
            } else {
                var appSize = memoryAppInfo.size
                memoryAppInfo.forEach {
                    var packageName = it.packageName
                    if (!TextUtils.isEmpty(packageName)) {
                        RunningAppManager
                            .forceStop(App.getContext(), it.packageName!!)
                    }
                    // Waits between 360 and 1159 ms per app.
                    delay(mRandom.nextInt(800) + 360L)

                    // With 3 apps the posted counts are 2, 1, then 0.
                    appSize--
                    mMemoryAppCount.postValue(appSize)
                    // Wait here while the clean job is paused
                    while (!mIsResumeSpeedUpClean) {
                        // Polls every 100 ms; cancelling through releaseData ends this delay.
                        delay(100)
                    }
                }
                // Posted only after every listed app has been handled.
                mCleanAppCompleteState.postValue(true)
            }
        }
    }
}
