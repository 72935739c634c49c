package utils

import com.talvitor.server.ctsquick.App

/**
 * Facts about this app as the system shows them.
 */
object AppInfoHelper {
    /**
     * The app's label, as the launcher and the system settings list it.
     */
    fun getAppName(): String {
        val context = App.getContext()
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }
}
