/*
 * Builds and issues runtime permission requests for location and storage from an Activity or a
 * Fragment, and records each request with NotificationAccessChecker. Every public request method
 * passes to one of two private requestPermissions overloads. Those overloads do nothing below
 * Android M and drop READ_PHONE_STATE on devices that DeviceSettings reports as strict. After
 * issuing the request, each method records the request kind and, on non-strict devices only, also
 * records a denial right away, before any result comes back.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.fragment.app.Fragment
import app.toast.NotificationAccessChecker
import com.talvitor.server.ctsquick.App
import com.lbe.matrix.DeviceSettings

class PermissionHelpers {

    companion object PermissionHelper {

        /**
         * Mutates the list it is given, so callers pass a freshly built ArrayList; below API 23 no
         * request is made.
         */
        private fun requestPermissions(
            permissions: ArrayList<String>,
            fragment: Fragment,
            requestCode: Int
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isStrictDevice()) {
                    // Strict devices request only the remaining permission, for example
                    // ACCESS_FINE_LOCATION alone.
                    permissions.remove(Manifest.permission.READ_PHONE_STATE)
                }
                fragment.requestPermissions(permissions.toTypedArray(), requestCode)
            }
        }

        fun isStrictDevice(): Boolean {
            return DeviceSettings.isStrictMode(App.getContext())
        }

        /**
         * True from API 29 (Android Q) onward.
         */
        fun isScopedStorage(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        }

        /**
         * True when both rows of the permission dialog besides storage, phone state and location,
         * are granted.
         */
        fun isGranted(): Boolean {
            return NotificationAccessChecker.hasPhonePermission() && NotificationAccessChecker.hasLocationPermission()
        }

        fun requestLocationPermission(activity: Activity, requestCode: Int) {
            requestPermissions(
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                ), activity, requestCode
            )

            // Both records are written right after the request is issued, without waiting for the
            // user's answer.
            NotificationAccessChecker.recordLocationRequest()
            if (!isStrictDevice()) {
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
            requestPermissions(
                arrayListOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE
                ), fragment, requestCode
            )


            NotificationAccessChecker.recordLocationRequest()
            if (!isStrictDevice()) {
                NotificationAccessChecker.recordPermissionDenied()
            }
        }


        /**
         * Same flow as the location variants, with WRITE_EXTERNAL_STORAGE and the storage request
         * record.
         */
        fun requestStoragePermission(activity: Activity, requestCode: Int) {
            requestPermissions(
                arrayListOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                ), activity, requestCode
            )

            NotificationAccessChecker.recordStorageRequest()
            if (!isStrictDevice()) {
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        fun requestStoragePermission(fragment: Fragment, requestCode: Int) {
            requestPermissions(
                arrayListOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                ), fragment, requestCode
            )
            NotificationAccessChecker.recordStorageRequest()
            if (!isStrictDevice()) {
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        /**
         * Activity counterpart of the Fragment overload above, with the same API check and
         * strict-device filtering.
         */
        private fun requestPermissions(
            permissions: ArrayList<String>,
            activity: Activity,
            requestCode: Int
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isStrictDevice()) {
                    permissions.remove(Manifest.permission.READ_PHONE_STATE)
                }
                activity.requestPermissions(permissions.toTypedArray(), requestCode)
            }
        }
    }
}
