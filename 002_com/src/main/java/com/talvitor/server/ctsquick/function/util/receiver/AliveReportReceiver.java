/*
 * Listens for an app-specific alarm broadcast and starts a one-time alive report in the
 * background. Null intents and any other action are ignored. A matching action goes through the
 * shared Scheduler, which starts a new ReportThread so the network work runs off the main thread.
 */
package com.talvitor.server.ctsquick.function.util.receiver;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import kotlin.Metadata;

/**
 * 检测到报活广播.
 */
@Metadata
public final class AliveReportReceiver extends BroadcastReceiver {
    /**
     * One shared Scheduler used by every onReceive call.
     */
    public static final Scheduler scheduler = new Scheduler(null);

    public static final class Scheduler {
        public Scheduler() {
        }

        public Scheduler(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Static wrapper so onReceive can reach the shared instance's startReport.
         */
        public static final void runReport(Scheduler scheduler, Context context) {
            scheduler.startReport(context);
        }

        @SuppressLint({"LogNotTimber", "ApplySharedPref"})
        public final void startReport(Context context) {
            // Each call starts a fresh thread. The guard against repeated reports lives in
            // ReportThread, not here.
            new ReportThread(context).start();
        }
    }

    @Override
    @SuppressLint({"ApplySharedPref", "LogNotTimber"})
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (intent == null) {
            return;
        }
        // The expected action is built from the package name. For a package "com.example.app", it
        // is "com.example.app.ALIVE_REPORT_ALARM_ACTION".
        if (TextUtils.equals(intent.getAction(), Intrinsics.stringPlus(context.getPackageName(), ".ALIVE_REPORT_ALARM_ACTION"))) {
            Scheduler.runReport(scheduler, context);
            Intrinsics.stringPlus("AliveReportReceiver onReceive:", intent.getAction());
        }
    }
}
