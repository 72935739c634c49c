package v7

import android.content.pm.PackageManager
import com.talvitor.server.ctsquick.App

/**
 * The distribution channel the app was built for: the manifest's meta-data "CHANNEL", or "official" when the
 * build names none.
 */
object ChannelUtil {
    private const val META_CHANNEL = "CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    @JvmStatic
    fun getChannel(): String {
        val context = App.getContext()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString(META_CHANNEL) ?: DEFAULT_CHANNEL
    }
}
