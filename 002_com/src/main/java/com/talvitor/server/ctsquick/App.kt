package com.talvitor.server.ctsquick

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import analytics.EventTracker
import com.lbe.uniads.UniAdsManager
import com.talvitor.server.ctsquick.function.locker.PowerConnectedReceiver
import z7.PrivacyChecker

/**
 * The application. It keeps the one instance, so code without a context of its own reaches the app through
 * [getApp] and [getContext].
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        sApp = this
        EventTracker.init(this)
        // A later start: the user agreed in an earlier process, so what the agree step started is started again.
        if (!PrivacyChecker.shouldShowPolicy(this)) {
            UniAdsManager.getInstance().initialize(null)
            try {
                initComponents()
            } catch (error: Throwable) {
                error.printStackTrace()
            }
        }
    }

    /**
     * Starts the parts that wait for the user's privacy consent: the repeating alarm whose broadcast
     * (`<package>.ALIVE_REPORT_ALARM_ACTION`) makes AliveReportReceiver send the alive report, and the charger
     * receiver that opens the charging page (a manifest receiver gets no ACTION_POWER_CONNECTED). Calling it again
     * replaces the alarm.
     */
    fun initComponents() {
        registerReceiver(PowerConnectedReceiver(), IntentFilter(Intent.ACTION_POWER_CONNECTED))
        val intent = Intent(packageName + ALIVE_REPORT_ACTION_SUFFIX).setPackage(packageName)
        val pending = PendingIntent.getBroadcast(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
            AlarmManager.INTERVAL_DAY,
            pending
        )
    }

    companion object {
        private const val ALIVE_REPORT_ACTION_SUFFIX = ".ALIVE_REPORT_ALARM_ACTION"

        private lateinit var sApp: App

        /**
         * The running application; set in onCreate, before any activity or receiver runs.
         */
        @JvmStatic
        fun getApp(): App = sApp

        /**
         * The application context.
         */
        @JvmStatic
        fun getContext(): Context = sApp.applicationContext
    }
}
