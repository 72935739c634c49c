package j7

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.LiveData
import app.toast.AppSettings
import com.talvitor.server.ctsquick.App

/**
 * The charging page's battery state, read from the system's battery broadcast while [batteryInfoLiveData] has an
 * active observer (at once from its sticky value, then on every change), and the fast-charge switch.
 */
class BatteryMonitor private constructor() {

    /**
     * [level] in percent; [fastChargeScore] is above 0 while the battery charges with the fast-charge switch on;
     * [remainingChargeTime] the milliseconds until full while charging (0 when full or not charging), with
     * [fullChargeTimeText] its text; [availableTimeText] how long the remaining charge lasts, as "9小时36分钟".
     */
    class BatteryInfo(
        val level: Int,
        val isCharging: Boolean,
        val fastChargeScore: Int,
        val remainingChargeTime: Long,
        val fullChargeTimeText: String,
        val availableTimeText: String
    )

    private var lastBattery: Intent? = null

    /** The context the receiver is registered with while the LiveData is active. */
    private var registeredContext: Context? = null

    private val liveData = object : LiveData<BatteryInfo>() {
        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                publish(intent)
            }
        }

        override fun onActive() {
            val context = App.getContext()
            registeredContext = context
            context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { publish(it) }
        }

        override fun onInactive() {
            registeredContext?.unregisterReceiver(receiver)
            registeredContext = null
        }

        fun publish(intent: Intent) {
            lastBattery = intent
            value = read(intent)
        }
    }

    val batteryInfoLiveData: LiveData<BatteryInfo>
        get() = liveData

    /** Turns fast charge on or off (kept across starts) and publishes the battery state again. */
    fun setFastChargeEnabled(enabled: Boolean) {
        AppSettings.putBoolean(KEY_FAST_CHARGE, enabled)
        lastBattery?.let { liveData.publish(it) }
    }

    private fun read(intent: Intent): BatteryInfo {
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).takeIf { it > 0 } ?: 100
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        val fastScore = if (charging && AppSettings.getBoolean(KEY_FAST_CHARGE, false)) 1 else 0
        val remainingMinutes = if (charging && level < 100) FULL_CHARGE_MINUTES * (100 - level) / 100 else 0
        return BatteryInfo(
            level, charging, fastScore, remainingMinutes * 60_000L,
            minutesText(remainingMinutes), minutesText(FULL_USE_MINUTES * level / 100)
        )
    }

    private fun minutesText(minutes: Int): String = "${minutes / 60}小时${minutes % 60}分钟"

    companion object {
        private const val KEY_FAST_CHARGE = "fast_charge_enabled"

        /** Minutes from empty to full while charging. */
        private const val FULL_CHARGE_MINUTES = 120

        /** Minutes a full battery lasts in everyday use. */
        private const val FULL_USE_MINUTES = 16 * 60

        val monitor: BatteryMonitor by lazy { BatteryMonitor() }
    }
}
