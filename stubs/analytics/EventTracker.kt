// Stand-in for the maker's analytics SDK (its event tracker, which no registry serves). Each event, with its
// parameters, is written to the log (android.util.Log, tag "EventTracker"); nothing is sent anywhere.
package analytics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import org.json.JSONObject

object EventTracker {

    const val TAG = "EventTracker"

    @Volatile
    private var appContext: Context? = null

    /** Called once by the application; the permission-result event reads the permission states through it. */
    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun track(name: String) {
        write(name, emptyMap())
    }

    @JvmStatic
    fun track(name: String, params: Map<String, String?>?) {
        write(name, params ?: emptyMap())
    }

    @JvmStatic
    fun track(name: String, params: JSONObject?) {
        val map = LinkedHashMap<String, String?>()
        params?.keys()?.forEach { key -> map[key] = if (params.isNull(key)) null else params.opt(key)?.toString() }
        write(name, map)
    }

    @JvmStatic
    fun track(name: String, key: String, value: String?) {
        write(name, mapOf(key to value))
    }

    /** The states of the runtime permissions the app asks for, as one event. */
    @JvmStatic
    fun trackPermissionsResult() {
        val params = LinkedHashMap<String, String?>()
        appContext?.let { ctx ->
            params["phone"] = state(ctx, Manifest.permission.READ_PHONE_STATE)
            params["storage"] = state(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            params["location"] = state(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        write("permission_result", params)
    }

    private fun state(context: Context, permission: String): String =
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) "granted" else "denied"

    private fun write(name: String, params: Map<String, String?>) {
        Log.i(TAG, if (params.isEmpty()) name else "$name $params")
    }
}
