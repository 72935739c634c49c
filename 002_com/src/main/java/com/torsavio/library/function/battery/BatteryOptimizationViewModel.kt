package com.torsavio.library.function.battery

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.util.Locale

/**
 * The battery facts of the battery check page, read from the system's battery broadcast: at once from its sticky
 * value, then on every change while the page lives.
 */
class BatteryOptimizationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * [voltage] as "4.20V"; [callTime], [musicTime] and [videoTime] are how long the remaining charge lasts for each
     * use, as "9小时36分钟".
     */
    data class BatteryInfo(
        val level: Int,
        val isCharging: Boolean,
        val voltage: String,
        val technology: String,
        val callTime: String,
        val musicTime: String,
        val videoTime: String
    )

    val batteryInfoLiveData = MutableLiveData<BatteryInfo>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            batteryInfoLiveData.value = read(intent)
        }
    }

    init {
        application.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
            batteryInfoLiveData.value = read(it)
        }
    }

    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(receiver)
    }

    private fun read(intent: Intent): BatteryInfo {
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).takeIf { it > 0 } ?: 100
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        val voltage = String.format(Locale.US, "%.2fV", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000f)
        val technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: ""
        return BatteryInfo(
            level, charging, voltage, technology,
            timeLeft(level, CALL_MINUTES), timeLeft(level, MUSIC_MINUTES), timeLeft(level, VIDEO_MINUTES)
        )
    }

    /** The part [level] (percent) of [fullMinutes], the minutes a full battery lasts for one use. */
    private fun timeLeft(level: Int, fullMinutes: Int): String {
        val minutes = fullMinutes * level / 100
        return "${minutes / 60}小时${minutes % 60}分钟"
    }

    private companion object {
        /** Minutes a full battery lasts: talking, playing music, playing video. */
        const val CALL_MINUTES = 24 * 60
        const val MUSIC_MINUTES = 60 * 60
        const val VIDEO_MINUTES = 12 * 60
    }
}
