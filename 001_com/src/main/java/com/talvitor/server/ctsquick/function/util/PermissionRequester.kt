/*
 * Builds a runtime permission request for location or storage and issues it through either an
 * Activity or a Fragment. Each request starts as the feature permission plus READ_PHONE_STATE. A
 * private requestPermissions overload drops READ_PHONE_STATE when shouldSkipPhoneState returns
 * true. The same check later decides whether NotificationAccessChecker.recordPermissionDenied is
 * called. After the platform request is issued, each public method records its request kind with
 * NotificationAccessChecker.
 */
package com.talvitor.server.ctsquick.function.util

import android.Manifest
import android.app.Activity
import androidx.fragment.app.Fragment
import app.toast.NotificationAccessChecker
import com.talvitor.server.ctsquick.App
import com.lbe.matrix.DeviceSettings

class PermissionRequester {

    companion object {
        /**
         * The platform delivers the result to the activity's onRequestPermissionsResult with the
         * same requestCode, so the caller must handle that code there.
         */
        fun requestLocationPermissions(activity: Activity, requestCode: Int) {
            ArrayList<String>().apply {
                this.add(Manifest.permission.ACCESS_FINE_LOCATION)
                this.add(Manifest.permission.READ_PHONE_STATE)
            }.run {
                requestPermissions(this, activity, requestCode)
            }
            NotificationAccessChecker.recordLocationRequest()
            // This runs only when READ_PHONE_STATE stayed in the request, because the same check
            // controls its removal in requestPermissions.
            if(!shouldSkipPhoneState()){
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        fun requestLocationPermissions(fragment: Fragment, requestCode: Int) {
            ArrayList<String>().apply {
                this.add(Manifest.permission.ACCESS_FINE_LOCATION)
                this.add(Manifest.permission.READ_PHONE_STATE)
            }.run {
                requestPermissions(this, fragment, requestCode)
            }
            NotificationAccessChecker.recordLocationRequest()
            if(!shouldSkipPhoneState()){
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        /**
         * Storage requests mirror the location ones, using WRITE_EXTERNAL_STORAGE instead of
         * ACCESS_FINE_LOCATION and recordStorageRequest as the recorded kind.
         */
        fun requestStoragePermissions(activity: Activity, requestCode: Int) {
            ArrayList<String>().apply {
                this.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                this.add(Manifest.permission.READ_PHONE_STATE)
            }.run {
                requestPermissions(this, activity, requestCode)
            }
            NotificationAccessChecker.recordStorageRequest()
            if(!shouldSkipPhoneState()) {
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        fun requestStoragePermissions(fragment: Fragment, requestCode: Int) {
            ArrayList<String>().apply {
                this.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                this.add(Manifest.permission.READ_PHONE_STATE)
            }.run {
                requestPermissions(this, fragment, requestCode)
            }
            NotificationAccessChecker.recordStorageRequest()
            if(!shouldSkipPhoneState()) {
                NotificationAccessChecker.recordPermissionDenied()
            }
        }

        /**
         * Changes the caller's list in place. For example, [ACCESS_FINE_LOCATION,
         * READ_PHONE_STATE] becomes [ACCESS_FINE_LOCATION] when the check is true, so only one
         * permission is requested.
         */
        private fun requestPermissions(
            permissions: ArrayList<String>,
            activity: Activity,
            requestCode: Int
        ) {
            if(shouldSkipPhoneState()){
                permissions.remove(Manifest.permission.READ_PHONE_STATE)
            }
            activity.requestPermissions(permissions.toTypedArray<String>(), requestCode)
        }

        /**
         * The Fragment variant filters the same way, and the result goes to the fragment's
         * onRequestPermissionsResult instead of the activity's.
         */
        private fun requestPermissions(
            permissions: ArrayList<String>,
            fragment: Fragment,
            requestCode: Int
        ) {
            if(shouldSkipPhoneState()){
                permissions.remove(Manifest.permission.READ_PHONE_STATE)
            }
            fragment.requestPermissions(permissions.toTypedArray<String>(), requestCode)
        }

        /**
         * Calls DeviceSettings.isStrictMode with the context from App.getContext on every call,
         * with no caching, so successive calls can differ if that setting changes.
         */
        fun shouldSkipPhoneState(): Boolean {
            return DeviceSettings.isStrictMode(App.getContext())
        }

    }
}
