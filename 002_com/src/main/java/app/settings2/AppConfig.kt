/*
 * Reads display, date, storage-path and sorting settings from the preferences supplied by
 * PrefsHelper. Each property re-reads storage on every access, so a write is visible immediately.
 * Defaults come from resources, the platform's date and time settings, or StorageUtils. Only the
 * OTG partition, OTG real path, SD card path and OTG-handled flag can be written here, and each
 * setter saves asynchronously with apply().
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences
import com.simplemobiletools.commons.R
import java.text.SimpleDateFormat
import java.util.Locale
import prefs.PrefsHelper
import v8.StorageUtils

open class AppConfig(val context: Context) {
    companion object {
        fun create(context: Context): AppConfig {
            return AppConfig(context)
        }
    }

    /**
     * The preferences object is fetched once, when the config is constructed.
     */
    val prefs: SharedPreferences = PrefsHelper.get(context).getPreferences()

    val backgroundColor: Int
        get() = prefs.getInt("background_color", context.resources.getColor(R.color.default_background_color))

    /**
     * Falls back to the format derived from the device locale when the user has chosen none.
     */
    val dateFormat: String
        get() = prefs.getString("date_format", systemDateFormat)!!

    val systemDateFormat: String
        get() {
            // Lowercasing and removing spaces normalise the localized pattern before matching. For
            // example, "dd/MM/y" becomes "dd/mm/y" and maps to "dd/MM/yyyy". Any pattern not
            // listed falls back to "dd.MM.yyyy".
            val pattern = (android.text.format.DateFormat.getDateFormat(context) as SimpleDateFormat).toLocalizedPattern().lowercase(Locale.getDefault()).replace(" ", "")
            return when(pattern) {
                "dd/mm/y" -> "dd/MM/yyyy"
                "dd-mm-y" -> "dd-MM-yyyy"
                "y-mm-dd" -> "yyyy-MM-dd"
                "mm/dd/y" -> "MM/dd/yyyy"
                "mm-dd-y" -> "MM-dd-yyyy"
                "mmmmdy" -> "MMMM d yyyy"
                "dmmmmy" -> "d MMMM yyyy"
                else -> "dd.MM.yyyy"
            }
        }

    /**
     * internalStoragePath uses this only when its key is missing, and in that case StorageUtils
     * supplies the path. The empty result is seen only by direct callers when a path is already
     * stored.
     */
    val defaultInternalStoragePath: String
        get() = if (prefs.contains("internal_storage_path")) "" else StorageUtils.getDefaultInternalStoragePath(context)

    val defaultSdCardPath: String
        get() = if (prefs.contains("sd_card_path_2")) "" else StorageUtils.getDefaultSdCardPath(context)

    val isPullToRefreshEnabled: Boolean
        get() = prefs.getBoolean("enable_pull_to_refresh", true)

    fun getProtectedFolderType(path: String): Int {
        // -1 means the folder has no protection entry, and isProtectedFolder relies on that value.
        return prefs.getInt("protected_folder_type_$path", -1)
    }

    /**
     * The path is lowercased in the key, so "/Photos" and "/photos" share one entry. Folders
     * without their own setting use the global sortOrder.
     */
    fun getSortFolder(path: String): Int = prefs.getInt("sort_folder_" + path.lowercase(Locale.getDefault()), sortOrder)

    val internalStoragePath: String
        get() = prefs.getString("internal_storage_path", defaultInternalStoragePath)!!

    val otgPartition: String
        get() = prefs.getString("otg_partition_2", "")!!

    val otgRealPath: String
        get() = prefs.getString("otg_real_path_2", "")!!

    val otgTreeUri: String
        get() = prefs.getString("otg_tree_uri_2", "")!!

    val primaryColor: Int
        get() = prefs.getInt("primary_color_2", context.resources.getColor(R.color.color_primary))

    val isScrollHorizontally: Boolean
        get() = prefs.getBoolean("scroll_horizontally", false)

    val sdCardPath: String
        get() = prefs.getString("sd_card_path_2", defaultSdCardPath)!!

    val sortOrder: Int
        get() = prefs.getInt("sort_order", context.resources.getInteger(R.integer.default_sorting))

    val textColor: Int
        get() = prefs.getInt("text_color", context.resources.getColor(R.color.default_text_color))

    val treeUri: String
        get() = prefs.getString("tree_uri_2", "")!!

    val use24HourFormat: Boolean
        get() = prefs.getBoolean("use_24_hour_format", android.text.format.DateFormat.is24HourFormat(context))

    fun isProtectedFolder(path: String) = getProtectedFolderType(path) != -1

    fun setOtgPartition(OTGPartition: String) {
        prefs.edit().putString("otg_partition_2", OTGPartition).apply()
    }

    fun setOtgRealPath(OTGPath: String) {
        prefs.edit().putString("otg_real_path_2", OTGPath).apply()
    }

    fun setSdCardPath(sdCardPath: String) {
        prefs.edit().putString("sd_card_path_2", sdCardPath).apply()
    }

    fun setWasOtgHandled(wasHandled: Boolean) {
        prefs.edit().putBoolean("was_otg_handled_2", wasHandled).apply()
    }
}
