package com.talvitor.server.ctsquick.function.locker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.toast.AppSettings
import com.talvitor.server.ctsquick.function.settings.PermissionsSettingActivity

/**
 * Opens the charging page when a charger is plugged in, while the charge-protect switch of the permission settings
 * (`charge_protect_mode`) is on.
 */
class PowerConnectedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_POWER_CONNECTED) return
        if (!AppSettings.getBoolean(PermissionsSettingActivity.KEY_CHARGE_PROTECT_MODE, false)) return
        context.startActivity(Intent(context, ChargingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
