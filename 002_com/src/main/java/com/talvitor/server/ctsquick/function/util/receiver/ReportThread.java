/*
 * A background thread named "AliveReport" that sends report event "9" through ReportKeyEventUtils.
 * It keeps a flag in the "AliveReportPrefs" preferences so the report is not sent again.
 */
package com.talvitor.server.ctsquick.function.util.receiver;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.ReportKeyEventUtils;

import analytics.EventTracker;

public final class ReportThread extends Thread {
    public final Context context;

    public ReportThread(Context context) {
        super("AliveReport");
        this.context = context;
    }

    // Reports only once; the flag is stored after a successful report.
    @Override
    public void run() {
        try {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("AliveReportPrefs", 0);
            // If the flag is already set, the thread returns without doing anything.
            if (sharedPreferences.getBoolean("AliveReportHasTriggered", false)) {
                return;
            }
            // A non-null return is taken as success. A null return leaves the flag unset, so a
            // later broadcast tries again.
            if (ReportKeyEventUtils.INSTANCE.reportEventData2("9", this.context, null, null, null, null, null) != null) {
                // commit() writes to disk synchronously. That is acceptable here because this runs
                // on a worker thread.
                sharedPreferences.edit().putBoolean("AliveReportHasTriggered", true).commit();
                EventTracker.track("alarm_report");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intrinsics.stringPlus("AliveReportReceiver Exception:", e.getMessage());
        }
    }
}
