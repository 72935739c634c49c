/*
 * Sends key event reports to a server and remembers which events succeeded, so an event that has
 * already succeeded is not sent again. reportKeyEvent loads the stored set of reported events from
 * SharedPreferences. It uses the inFlight set to stop duplicate concurrent sends, then launches
 * reportEventData on the IO dispatcher. Only a non-null response adds the event to the set and
 * writes the set back. reportEventData fills an AddictionReportRequest from the event number, the
 * object from com.lbe.attribute.b.a when present, and the optional counts and extras, then posts
 * it with HttpClient.
 */
package com.talvitor.server.ctsquick.function.util

import android.content.Context
import com.lbe.matrix.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import policy.nano.ReportE

object ReportKeyEventUtils {

    val TAG: String = "ReportKeyEventUtils"

    /**
     * Before each add it is replaced with a copy, so the set given to putStringSet is never
     * changed afterwards; a set returned by getStringSet must not be modified.
     */
    private var reportedEvents = HashSet<String>()

    /**
     * Holds the events whose request is still running. Its monitor also serializes the
     * copy-and-store updates to reportedEvents.
     */
    private val inFlight = HashSet<String>()

    private var reportUrl: String = if (AppEnv.isTestServer()) {
        "https://tycs.service.example/cm/addiction-report"
    } else {
        "https://cmapi.service.example/cm/addiction-report"
    }

    /**
     * A value of -1 means nothing is pending; any other value asks for event "1" to be reported.
     */
    private var pendingRetry = -1

    fun reportKeyEvent(event: String, ctx: Context) {
        try {
            val mSp = ctx.applicationContext.getSharedPreferences("report_key_event_sp", Context.MODE_PRIVATE)
            // The stored set is read only while the in-memory set is empty, so after something has
            // been loaded or reported the preferences are not read again.
            if (reportedEvents.size == 0) {
                reportedEvents = mSp.getStringSet("had_report", hashSetOf()) as HashSet<String>
            }
            val attr = com.lbe.attribute.b.a(ctx)
            if (pendingRetry != -1 && attr != null) {
                // attribution data is available: clear the pending flag and report event "1"
                pendingRetry = -1
                // The pending flag is cleared before this recursive call, so the call cannot
                // re-enter this branch.
                reportKeyEvent("1", ctx)
            }
            // The check and the add run under one lock. If "5" is reported twice in quick
            // succession, the second call's add returns false, so only one request starts.
            if (synchronized(inFlight) { !reportedEvents.contains(event) && inFlight.add(event) }) {
                GlobalScope.launch(Dispatchers.IO)  {
                    try {
                        val response = reportEventData(event, ctx)
                        // A null response, which also covers any failure caught inside
                        // reportEventData, leaves the event unrecorded, so a later call tries it
                        // again.
                        if (response != null) {
                            synchronized(inFlight) {
                                reportedEvents = HashSet(reportedEvents)
                                reportedEvents.add(event)
                                mSp.edit().putStringSet("had_report", reportedEvents).apply()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Runs after both success and failure, so the event can be attempted again
                        // later.
                        synchronized(inFlight) { inFlight.remove(event) }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Catches every Throwable and returns null instead of throwing, so callers only need to check
     * for null.
     */
    fun reportEventData(
        event: String,
        ctx: Context,
        extAdShowCnt: Int? = null,
        extAdClickCnt: Int? = null,
        placementAdShowCnt: Map<String, Int>? = null,
        extra1: String? = null,
        extra2: String? = null
    ): ReportE.AddictionReportResponse? {
        try {
            val request = ReportE.AddictionReportRequest()
            // The event must be a decimal integer string. For example, "abc" throws
            // NumberFormatException, which is caught below, and no request is sent.
            request.a = event.toInt()
            val attribution = com.lbe.attribute.b.a(ctx)
            if (attribution != null) {
                request.b = attribution.a
                request.c = attribution.c
                request.d = attribution.b
                request.e = attribution.d
                request.f = attribution.e
                request.g = attribution.f
                request.h = attribution.g
                val extra = mutableListOf<ReportE.AddictionReportRequest.ExtraEntry>()
                // Each key of the JSON object becomes an ExtraEntry. If getString throws partway
                // through, request.o is never set, so none of the entries are sent.
                attribution.i?.let { json ->
                    try {
                        for (key in json.keys()) {
                            val entry = ReportE.AddictionReportRequest.ExtraEntry()
                            entry.a = key
                            entry.b = attribution.i.getString(key)
                            extra.add(entry)
                        }
                        request.o = extra.toTypedArray()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Optional arguments left null leave their request fields at their defaults.
            extAdShowCnt?.let {
                request.j = extAdShowCnt
            }
            extAdClickCnt?.let {
                request.k = extAdClickCnt
            }
            placementAdShowCnt?.let { map ->
                val list = mutableListOf<ReportE.AddictionReportRequest.PlacementIdAdShowCntEntry>()
                map.forEach { (key, value) ->
                    val entry =
                        ReportE.AddictionReportRequest.PlacementIdAdShowCntEntry()
                    entry.a = key
                    entry.b = value
                    list.add(entry)
                }
                request.l = list.toTypedArray()
            }
            extra1?.let {
                request.m = extra1
            }
            extra2?.let {
                request.n = extra2
            }
            // Blocks on the caller's thread; reportKeyEvent calls this from a coroutine on
            // Dispatchers.IO.
            return HttpClient.f(
                ctx.applicationContext, reportUrl, request,
                ReportE.AddictionReportResponse::class.java
            ).b() as ReportE.AddictionReportResponse?
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

}
