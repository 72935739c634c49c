/*
 * Reports key events to a remote endpoint at most once per event string and remembers which ones
 * succeeded across restarts. reportKeyEvent loads the saved set, skips events that are already
 * reported or in flight, and launches reportEventData2 on Dispatchers.IO. Only a non-null response
 * marks the event as reported, in memory and in SharedPreferences. reportEventData2 builds the
 * request from device attribute info plus optional ad counts and placement data, then sends it
 * through MatrixClient. A type stored with saveKeyEvent causes event "1" to be reported once
 * attribute info becomes available.
 */
package app.util

import android.content.Context
import com.lbe.attribute.AttributeUtil
import com.lbe.matrix.MatrixClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import policy.nano.ReportE.AddictionReportRequest
import policy.nano.ReportE.AddictionReportResponse

object ReportKeyEventUtils {

    val TAG = "ReportKeyEventUtils"
    /**
     * Event strings the server has confirmed; replaced with a copy on every update and reloaded
     * from SharedPreferences while empty.
     */
    private var reportedEvents = hashSetOf<String>()
    /**
     * Events whose request is still running, so concurrent calls for the same event do not send it
     * twice.
     */
    private val inFlightEvents = hashSetOf<String>()
    /**
     * -1 means nothing is pending; any other value set by saveKeyEvent triggers one report of
     * event "1".
     */
    private var pendingEventType = -1

    /**
     * The endpoint is chosen once, when the object is first initialized, from AppLog.isOverseas().
     */
    private var reportUrl =
        if (AppLog.isOverseas()) "https://staging.report.example/cm/addiction-report" else "https://api.report.example/cm/addiction-report"

    fun reportEventData2(
        event: String, ctx: Context,
        extAdShowCnt: Int? = null,
        extAdClickCnt: Int? = null,
        placementAdShowCnts: Map<String, Int>? = null,
        placementId: String? = null,
        extraInfo: String? = null
    ): AddictionReportResponse? {
        return try {

            var req = AddictionReportRequest()
            // A non-numeric event string throws here, and the whole call returns null.
            req.eventType = event.toInt()
            val attributeInfo = AttributeUtil.getAttributeInfo(ctx)
            if (attributeInfo != null) {
                req.deviceId = attributeInfo.deviceId
                req.channel = attributeInfo.channel
                req.deviceModel = attributeInfo.deviceModel
                req.osVersion = attributeInfo.osVersion
                req.appVersion = attributeInfo.appVersion
                req.appName = attributeInfo.appName
                req.packageName = attributeInfo.packageName

                // 处理extras字段
                val extras = ArrayList<AddictionReportRequest.ExtraEntry>()
                val extrasObj = attributeInfo.extras
                if (extrasObj != null) {
                    // If reading any entry fails, req.extras is left unset, which drops the
                    // entries already collected.
                    try {
                        val keys = extrasObj.keys()
                        while (keys.hasNext()) {
                            val extraEntry = AddictionReportRequest.ExtraEntry()
                            val key = keys.next()
                            extraEntry.key = key
                            extraEntry.value = extrasObj.getString(key)
                            extras.add(extraEntry)
                        }
                        req.extras = extras.toTypedArray()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Optional fields are set only when given; otherwise the request keeps its defaults.
            if (extAdShowCnt != null) {
                req.adShowCount = extAdShowCnt
            }

            if (extAdClickCnt != null) {
                req.adClickCount = extAdClickCnt
            }

            // 添加 placement ad show count 字段
            if (placementAdShowCnts != null) {
                val entries = ArrayList<AddictionReportRequest.PlacementIdAdShowCntEntry>()
                for (mutableEntry in placementAdShowCnts) {
                    val entry = AddictionReportRequest.PlacementIdAdShowCntEntry()
                    entry.placementId = mutableEntry.key
                    entry.showCount = mutableEntry.value
                    entries.add(entry)
                }
                req.placementAdShowCounts = entries.toTypedArray()
            }

            // 添加 placement id 字段
            if (placementId != null) {
                req.placementId = placementId
            }

            // 添加 extra info 字段
            if (extraInfo != null) {
                req.extraInfo = extraInfo
            }

            // Any Throwable from building or sending yields null, which reportKeyEvent treats as
            // not reported.
            MatrixClient.request(
                ctx.applicationContext,
                reportUrl,
                req,
                AddictionReportResponse::class.java
            ).execute()
        } catch (th: Throwable) {
            th.printStackTrace()
            null
        }
    }

    fun saveKeyEvent(type: Int) {
        pendingEventType = type
    }

    fun reportKeyEvent(event: String, ctx: Context) {
        try {
            val sharedPreferences = ctx.applicationContext.getSharedPreferences("report_key_event_sp", Context.MODE_PRIVATE)
            synchronized(this) {
                // Reloads the saved set whenever memory holds none, which includes every call
                // before the first success.
                if (reportedEvents.size == 0) {
                    reportedEvents =
                        sharedPreferences.getStringSet("had_report", hashSetOf()) as HashSet<String>

                }
            }

            val attributeInfo = AttributeUtil.getAttributeInfo(ctx)


            // Reset before the nested call so that call does not re-enter this branch; the stored
            // type value itself is not sent.
            if(pendingEventType != -1 && attributeInfo != null){
                pendingEventType = -1
                reportKeyEvent("1",ctx)
            }


            // The check and the claim happen under one lock, so an event already reported or
            // already in inFlightEvents is skipped.
            if (synchronized(this) { !reportedEvents.contains(event) && inFlightEvents.add(event) }) {
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val response = reportEventData2(event, ctx)
                        if (response != null) {
                            synchronized(this@ReportKeyEventUtils) {
                                // A fresh copy is changed instead of the set returned by
                                // getStringSet, which must not be modified, and putStringSet gets
                                // a new instance to store.
                                reportedEvents = HashSet(reportedEvents)
                                reportedEvents.add(event)
                                sharedPreferences.edit()
                                    .putStringSet("had_report", reportedEvents)
                                    .apply()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Always releases the claim, so after a failure or a null response a later
                        // call can retry the event.
                        synchronized(this@ReportKeyEventUtils) { inFlightEvents.remove(event) }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
