package com.talvitor.server.ctsquick.function.util

import android.app.ActivityManager
import android.content.Context

object ProcessCleaner {
    private val lastKilledTimes: MutableMap<String, Long> = HashMap()

    private var whitelistPrefixes = arrayOf(
        "com.zxly",
        "com.shyz",
        "com.agg",
        "com.yizhuo",
        "com.ss.android.ugc.aweme",
    )

    /**
     * Uses integer division, with 1024 per step. For example, 1536 gives ["1", "KB"], and 1536 MB
     * gives gValue 150, which is ["1.50", "GB"].
     */
    fun formatSize(size: Long): Array<String> {
        return when {
            size < 1024 -> arrayOf(size.toString(), "B")
            else -> {
                val kSize = size / 1024
                when {
                    kSize < 1024 -> arrayOf(kSize.toString(), "KB")
                    else -> {
                        val mSize = kSize / 1024
                        when {
                            mSize < 1024 -> {
                                // mSize is already whole megabytes, so this branch always ends in
                                // ".0". For example, 5 MB gives "5.0".
                                val mValue = mSize * 100
                                arrayOf((mValue / 100).toString() + "." + (mValue % 100).toString(), "MB")
                            }
                            else -> {
                                val gValue = mSize * 100 / 1024
                                arrayOf((gValue / 100).toString() + "." + (gValue % 100).toString().padStart(2, '0'), "GB")
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The kill time is recorded even when the kill call throws, such as a SecurityException when
     * the permission is not held.
     */
    @Synchronized
    fun killBackgroundApp(context: Context, packageName: String) {
        // Whitelisted packages are never stopped.
        if (whitelistPrefixes.any { packageName.startsWith(it) }) return
        synchronized(ProcessCleaner::class.java) {
            try {
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.killBackgroundProcesses(packageName)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            lastKilledTimes[packageName] = System.currentTimeMillis()
        }
    }
}
