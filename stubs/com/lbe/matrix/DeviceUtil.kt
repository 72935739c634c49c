// Stand-in for the maker's device utilities (com.lbe.matrix, not served by any registry): device identifiers read
// from the Android APIs.
package com.lbe.matrix

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceUtil {

    /** The device's ANDROID_ID, or null while the SDK's settings disable reading it. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String? {
        if (DeviceSettings.isDisableAndroidId(context)) return null
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
