// Stand-in for the maker's key-event report server (POST /cm/addiction-report, served in-process through
// ReplacementServer): it records each policy.nano.ReportE.AddictionReportRequest it is sent (kept for the process
// and written to the log, tag "ReportEndpoint") and acknowledges it with an AddictionReportResponse.
package com.lbe.matrix.server

import android.content.Context
import android.util.Log
import com.google.protobuf.nano.MessageNano
import policy.nano.ReportE
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

object ReportEndpoint : Endpoint {
    private val recorded = CopyOnWriteArrayList<ReportE.AddictionReportRequest>()

    /** The reports recorded so far, oldest first. */
    @JvmStatic
    fun reports(): List<ReportE.AddictionReportRequest> = ArrayList(recorded)

    @Throws(IOException::class)
    override fun handle(context: Context, request: ByteArray): ByteArray {
        val report = ReportE.AddictionReportRequest.parseFrom(request)
        if (report.eventType == 0) throw IOException("400: the report names no event")
        recorded.add(report)
        Log.i("ReportEndpoint", "event ${report.eventType} from ${report.packageName.ifEmpty { "?" }} recorded")
        return MessageNano.toByteArray(ReportE.AddictionReportResponse())
    }
}
