package app.util

import android.content.pm.ApplicationInfo
import android.util.Log
import com.talvitor.server.ctsquick.App
import java.util.Locale

/**
 * Build and region facts, and the debug log.
 */
object AppLog {

    /**
     * True when the installed app is a debuggable build.
     */
    @JvmStatic
    fun isDebug(): Boolean = (App.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * True when the device's region is not mainland China.
     */
    @JvmStatic
    fun isOverseas(): Boolean = !"CN".equals(Locale.getDefault().country, ignoreCase = true)

    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
