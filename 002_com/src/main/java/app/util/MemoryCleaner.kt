/*
 * Formats byte counts into a number and unit pair, and kills the background processes of a package
 * while recording when each kill was requested.
 */
package app.util

import android.app.ActivityManager
import android.content.Context

object MemoryCleaner {

    /**
     * Maps each package name to the time of its last kill request; the entry is written even when
     * the kill call throws.
     */
    val killedPackages: MutableMap<String, Long> = HashMap()



    //格式化
    fun formatSize(size: Long): Array<String> {
        var size = size
        if (size < 1024) {
            return arrayOf(size.toString(), "B")
        }
        size /= 1024
        if (size < 1024) {
            return arrayOf(size.toString(), "KB")
        }
        size /= 1024
        // Integer division truncates at each step, so the MB branch always shows .0; for example
        // 5,000,000 bytes becomes 4882 KB, then "4.0" MB.
        if (size < 1024) {
            val floatSize = size * 100
            val part1 = floatSize / 100
            val part2 = floatSize % 100
            return arrayOf("$part1.$part2", "MB")
        } else {
            // Converts MB to hundredths of a GB: 1100 MB gives 110000/1024 = 107, shown as "1.07"
            // because of the zero padding.
            val floatSize = size * 100 / 1024
            val part1 = floatSize / 100
            val part2 = floatSize % 100
            return arrayOf("$part1.${part2.toString().padStart(2, '0')}", "GB")
        }
    }


    @Synchronized
    fun killBackgroundApp(context: Context, packageName: String) {
        // Locks on the class object in addition to the instance lock taken by @Synchronized.
        synchronized(MemoryCleaner::class.java) {
            try {
                val activityManager =
                    context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                activityManager.killBackgroundProcesses(packageName)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
            killedPackages[packageName] = System.currentTimeMillis()
        }
    }
}
