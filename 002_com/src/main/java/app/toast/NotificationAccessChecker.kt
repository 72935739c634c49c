package app.toast

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.talvitor.server.ctsquick.App

/**
 * The app's permission state: which runtime permissions are held, whether the notification cleaner has
 * notification-listener access, and what has been asked or shown before (kept in the "permission_state" file), from
 * which the startup flow decides whether to show the authority dialog, request permissions or send the user to the
 * system settings.
 */
object NotificationAccessChecker {
    private const val FILE_NAME = "permission_state"
    private const val KEY_PHONE_ASKED = "phone_permission_asked"
    private const val KEY_STORAGE_ASKED = "storage_permission_asked"
    private const val KEY_LOCATION_ASKED = "location_permission_asked"
    private const val KEY_DIALOG_SHOWN = "authority_dialog_shown"
    private const val KEY_DIALOG_CONFIRMED = "authority_dialog_confirmed"

    private fun context(): Context = App.getContext()

    private fun prefs(): SharedPreferences = context().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    private fun record(key: String) {
        prefs().edit().putBoolean(key, true).apply()
    }

    private fun isHeld(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasPhonePermission(): Boolean = isHeld(Manifest.permission.READ_PHONE_STATE)

    @JvmStatic
    fun hasStoragePermission(): Boolean = isHeld(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun hasLocationPermission(): Boolean =
        isHeld(Manifest.permission.ACCESS_FINE_LOCATION) || isHeld(Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * True when the user has given this app usage access (needed to list the apps that ran recently).
     */
    @JvmStatic
    fun hasUsageStatsPermission(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    /**
     * True when this app is an enabled notification listener, so the notification cleaner can read the bar.
     */
    @JvmStatic
    fun isEnabled(context: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)

    @JvmStatic
    fun isEnabled(): Boolean = isEnabled(context())

    /**
     * Opens the system page where notification-listener access is switched on.
     */
    @JvmStatic
    fun openSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            openAccessSettings(activity)
        }
    }

    /**
     * Opens this app's details page in the system settings, where its permissions are granted by hand.
     */
    @JvmStatic
    fun openAccessSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }

    private fun mustUseSettings(activity: Activity, permission: String, askedKey: String): Boolean =
        prefs().getBoolean(askedKey, false) && !isHeld(permission) &&
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /**
     * Storage: true when it was asked before, is still missing and the system will not ask again, so only the
     * settings page can grant it.
     */
    @JvmStatic
    fun needsStorageSettings(activity: Activity): Boolean =
        mustUseSettings(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, KEY_STORAGE_ASKED)

    /**
     * Location: as [needsStorageSettings].
     */
    @JvmStatic
    fun needsLocationSettings(activity: Activity): Boolean =
        mustUseSettings(activity, Manifest.permission.ACCESS_FINE_LOCATION, KEY_LOCATION_ASKED)

    @JvmStatic
    fun recordLocationRequest() = record(KEY_LOCATION_ASKED)

    @JvmStatic
    fun recordStorageRequest() = record(KEY_STORAGE_ASKED)

    /**
     * Records that the phone-state permission was asked for.
     */
    @JvmStatic
    fun recordPermissionDenied() = record(KEY_PHONE_ASKED)

    /**
     * Records that the phone-state permission is being asked for (the startup request).
     */
    @JvmStatic
    fun prepareRequest() = record(KEY_PHONE_ASKED)

    /**
     * Records that the storage permission is being asked for (the startup request).
     */
    @JvmStatic
    fun markRequestShown() = record(KEY_STORAGE_ASKED)

    /**
     * Records that the authority dialog was shown.
     */
    @JvmStatic
    fun markShown() = record(KEY_DIALOG_SHOWN)

    /**
     * Records that the user confirmed the authority dialog.
     */
    @JvmStatic
    fun markPermDialogShown() = record(KEY_DIALOG_CONFIRMED)

    /**
     * True while the authority dialog has been neither shown nor confirmed and phone, storage or location is missing.
     */
    @JvmStatic
    fun needsPermissionDialog(activity: Activity): Boolean {
        val prefs = prefs()
        if (prefs.getBoolean(KEY_DIALOG_SHOWN, false) || prefs.getBoolean(KEY_DIALOG_CONFIRMED, false)) return false
        return !(hasPhonePermission() && hasStoragePermission() && hasLocationPermission())
    }

    /**
     * True when any of the permissions is not held yet.
     */
    @JvmStatic
    fun shouldRequestPermissions(activity: Activity, permissions: Array<String>): Boolean =
        permissions.any { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    /**
     * True while the startup permission request is still due: phone state or storage is missing and has not been
     * asked for yet. The open-or-install dialog waits until then.
     */
    @JvmStatic
    fun isOpenOrInstallDone(activity: Activity): Boolean {
        val prefs = prefs()
        val phoneDue = !hasPhonePermission() && !prefs.getBoolean(KEY_PHONE_ASKED, false)
        val storageDue = !hasStoragePermission() && !prefs.getBoolean(KEY_STORAGE_ASKED, false)
        return phoneDue || storageDue
    }

    /**
     * True once the phone-state permission has been asked for or is held, so attribution may read the device.
     */
    @JvmStatic
    fun isAttributionEnabled(): Boolean = hasPhonePermission() || prefs().getBoolean(KEY_PHONE_ASKED, false)

    /**
     * True when storage is held, so the media index behind the first-use widgets can be read.
     */
    @JvmStatic
    fun shouldShowFirstInWidget(): Boolean = hasStoragePermission()
}
