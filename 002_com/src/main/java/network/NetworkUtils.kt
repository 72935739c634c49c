/*
 * Reports whether the connectivity service's active network exists and is connected; a missing
 * service, or one that is not a ConnectivityManager, counts as no network.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state.
 */
object NetworkUtils {

    /**
     * True when the active network is connected.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        val info = manager.activeNetworkInfo
        @Suppress("DEPRECATION")
        return info != null && info.isConnected
    }
}
