package com.torsavio.library.function.memory

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.talvitor.server.ctsquick.function.util.ProcessCleaner
import runningapp.RunningAppInfo
import java.util.concurrent.TimeUnit

/**
 * The apps the powerful acceleration stops: user apps (not system, not stopped) that have a running
 * process or were in use during the last hour (usage access, which MemoryAccelerateActivity asks
 * for before listing).
 */
object RunningAppManager {

    private val recentWindow = TimeUnit.HOURS.toMillis(1)

    fun getRunningApps(context: Context): ArrayList<RunningAppInfo> {
        val packages = LinkedHashSet<String>()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.runningAppProcesses?.forEach { process ->
            process.pkgList?.let { packages.addAll(it) } ?: packages.add(process.processName.substringBefore(':'))
        }
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
        val now = System.currentTimeMillis()
        usageStatsManager?.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - recentWindow, now)
            ?.filter { it.lastTimeUsed >= now - recentWindow }
            ?.forEach { packages.add(it.packageName) }

        val result = ArrayList<RunningAppInfo>()
        for (packageName in packages) {
            val info = try {
                context.packageManager.getApplicationInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                continue
            }
            val isSystem = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            val isStopped = (info.flags and ApplicationInfo.FLAG_STOPPED) != 0
            if (!isSystem && !isStopped) {
                result.add(RunningAppInfo(packageName))
            }
        }
        return result
    }

    /** Stops one app the way an app may: its background processes are killed (ProcessCleaner's whitelist kept). */
    fun forceStop(context: Context, packageName: String) {
        ProcessCleaner.killBackgroundApp(context, packageName)
    }
}
