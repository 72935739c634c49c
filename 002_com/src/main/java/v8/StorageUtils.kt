package v8

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * The device's storage roots, for AppConfig's default paths.
 */
object StorageUtils {

    /**
     * The primary shared storage ("/storage/emulated/0"), without a trailing slash.
     */
    @JvmStatic
    fun getDefaultInternalStoragePath(context: Context): String =
        Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')

    /**
     * The root of a removable card, found from the app's external files folders that lie outside the primary
     * storage ("/storage/1234-5678"); "" when there is none.
     */
    @JvmStatic
    fun getDefaultSdCardPath(context: Context): String {
        val internal = getDefaultInternalStoragePath(context)
        return context.getExternalFilesDirs(null)
            .filterNotNull()
            .map { it.absolutePath }
            .firstOrNull { !it.startsWith(internal) && it.contains("/Android/data/") }
            ?.substringBefore("/Android/data/")
            ?.trimEnd(File.separatorChar)
            ?: ""
    }
}
