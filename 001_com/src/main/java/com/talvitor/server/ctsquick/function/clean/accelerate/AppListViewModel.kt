/*
 * Holds LiveData for an app list and filters the device's installed packages down to running user
 * apps other than this one.
 */
package com.talvitor.server.ctsquick.function.clean.accelerate

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvitor.server.ctsquick.App
import java.util.ArrayList
import java.util.Random

class AppListViewModel : ViewModel() {
    val appIcons = MutableLiveData<List<Drawable>>()
    val random = Random()
    val installedCountLiveData = MutableLiveData<Int>()
    private val processNames = MutableLiveData<ArrayList<String>>()
    private val topIconLiveData = MutableLiveData<Drawable>()

    /**
     * Keeps an app only if it is not a system app, not an updated system app, not stopped, and not
     * this package. The flags argument 0 asks for no extra metadata.
     */
    fun loadInstalledApps() {
        val packageManager = App.getContext().packageManager
        val applications = packageManager.getInstalledApplications(0)
        val appList = mutableListOf<ApplicationInfo>()

        // 过滤应用
        applications.forEach {
            val isUserApp = (it.flags and ApplicationInfo.FLAG_SYSTEM) == 0
            val notUpdatedSystemApp = (it.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
            val notStopped = (it.flags and ApplicationInfo.FLAG_STOPPED) == 0
            val isSelf = it.packageName == App.getContext().packageName

            if (isUserApp && notUpdatedSystemApp && notStopped && !isSelf) {
                appList.add(it)
            }
        }

        val packageNames = appList.map { it.packageName }
    }

    /**
     * Returns the private MutableLiveData itself, so callers can both observe it and set it.
     */
    fun getProcessNames(): MutableLiveData<ArrayList<String>> = processNames

    companion object
}
