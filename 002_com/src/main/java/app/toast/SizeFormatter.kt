package app.toast

import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.talvitor.server.ctsquick.App
import java.util.Locale

/**
 * Byte sizes as text, and the device facts the pages show next to them: memory, installed apps, widgets.
 */
object SizeFormatter {
    private const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"
    private const val KUAISHOU_PACKAGE = "com.smile.gifmaker"
    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    /**
     * Splits a byte count into its number and unit, in steps of 1024: 1536 gives ["1.5", "KB"]. With round the
     * number has no decimals ("2", "KB"); otherwise one decimal, or none for bytes.
     */
    @JvmStatic
    fun formatSizeParts(bytes: Long, round: Boolean): Array<String> {
        var value = if (bytes < 0) 0.0 else bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        val number = if (round || unit == 0) {
            String.format(Locale.US, "%.0f", value)
        } else {
            String.format(Locale.US, "%.1f", value)
        }
        return arrayOf(number, UNITS[unit])
    }

    /**
     * The byte count as one text, number and unit: "1.5 KB".
     */
    @JvmStatic
    fun formatSize(bytes: Long, round: Boolean): String {
        val parts = formatSizeParts(bytes, round)
        return parts[0] + " " + parts[1]
    }

    private fun memoryInfo(): ActivityManager.MemoryInfo {
        val manager = App.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return info
    }

    /**
     * The device's total memory in KB.
     */
    @JvmStatic
    fun getTotalMemory(): Long = memoryInfo().totalMem / 1024

    /**
     * The memory now available, in MB.
     */
    @JvmStatic
    fun getAvailableMemoryMb(): Long = memoryInfo().availMem / (1024 * 1024)

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isDouyinInstalled(): Boolean = isAppInstalled(App.getContext(), DOUYIN_PACKAGE)

    @JvmStatic
    fun isKuaishouInstalled(): Boolean = isAppInstalled(App.getContext(), KUAISHOU_PACKAGE)

    /**
     * Stores state under key and, when state is true and the launcher can pin widgets, asks it to pin the widget of
     * widgetClass (an AppWidgetProvider).
     */
    @JvmStatic
    fun setWidgetFlag(context: Context, widgetClass: Class<*>, key: String, state: Boolean) {
        AppSettings.putBoolean(key, state)
        if (!state || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = AppWidgetManager.getInstance(context) ?: return
        if (manager.isRequestPinAppWidgetSupported) {
            manager.requestPinAppWidget(ComponentName(context, widgetClass), null, null)
        }
    }
}
