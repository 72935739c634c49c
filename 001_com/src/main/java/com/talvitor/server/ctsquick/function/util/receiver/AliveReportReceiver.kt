/*
 * Sends a one-time "alive" report in the background. Both the broadcast for this app's alarm
 * action and a direct call to triggerReport start a worker thread. That thread reads a private
 * SharedPreferences flag, reports event "9" through ReportKeyEventUtils, and sets the flag and
 * tracks "alarm_report" only when the response is non-null.
 */
package com.talvitor.server.ctsquick.function.util.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.talvitor.server.ctsquick.function.util.ReportKeyEventUtils
import analytics.EventTracker

open class AliveReportReceiver : BroadcastReceiver() {
    companion object AlarmScheduler {
        @SuppressLint("LogNotTimber", "ApplySharedPref")
        fun triggerReport(context: Context) {
            // Each call starts a new thread, so the preference read, the report call and commit()
            // never block the caller, for example onReceive.
            ReportThread(context).start()
        }

        private class ReportThread(
            private val context: Context
        ) : Thread("AliveReport") {
            @SuppressLint("LogNotTimber", "ApplySharedPref")
            override fun run() {
                try {
                    val prefs = context.getSharedPreferences("AliveReportPrefs", Context.MODE_PRIVATE)
                    val hasTriggered = prefs.getBoolean("AliveReportHasTriggered", false)
                    // Once a report has succeeded, every later trigger ends here without reporting
                    // again.
                    if (hasTriggered) return
                    val response = ReportKeyEventUtils.reportEventData("9", context)
                    // A null response leaves the flag false, so the next trigger tries the report
                    // again.
                    if (response != null) {
                        // commit() writes synchronously, which is acceptable because this already
                        // runs on the worker thread.
                        prefs.edit().putBoolean("AliveReportHasTriggered", true).commit()
                        EventTracker.track("alarm_report")
                    }
                } catch (e: Exception) {
                    // Any exception is printed and swallowed, and the flag keeps its previous
                    // value.
                    e.printStackTrace()
                    "AliveReportReceiver Exception:${e.message}"
                }
            }
        }
    }

    @SuppressLint("ApplySharedPref", "LogNotTimber")
    override fun onReceive(context: Context, intent: Intent?) {
        // The action is compared with the package name plus a fixed suffix, so a null intent or
        // any other action is ignored.
        if (intent != null && TextUtils.equals(
                intent.action,
                context.packageName + ".ALIVE_REPORT_ALARM_ACTION"
            )
        ) {
            triggerReport(context)
            "AliveReportReceiver onReceive:${intent.action}"
        }
    }
}
