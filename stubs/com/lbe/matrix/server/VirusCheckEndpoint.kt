// Stand-in for the maker's virus-check server (POST /virus/check, served in-process through ReplacementServer): it
// answers a nano.CheckVirus.CheckVirusRequest (the packages of the apps to check) with a CheckVirusResponse that
// lists those of them on its risk list, the data file virus_risk_list.txt beside this class (one package a line,
// `#` starts a comment).
package com.lbe.matrix.server

import android.content.Context
import com.google.protobuf.nano.MessageNano
import nano.CheckVirus
import java.io.IOException

object VirusCheckEndpoint : Endpoint {
    private const val RISK_LIST = "virus_risk_list.txt"

    private val riskList: Set<String> by lazy {
        val stream = VirusCheckEndpoint::class.java.getResourceAsStream(RISK_LIST) ?: return@lazy emptySet<String>()
        stream.bufferedReader().useLines { lines ->
            lines.map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }.toSet()
        }
    }

    @Throws(IOException::class)
    override fun handle(context: Context, request: ByteArray): ByteArray {
        if (riskList.isEmpty()) throw IOException("500: the risk list $RISK_LIST is missing or empty")
        val checked = CheckVirus.CheckVirusRequest.parseFrom(request)
        val response = CheckVirus.CheckVirusResponse()
        response.riskPackage = checked.packageName.filter { it in riskList }.distinct().toTypedArray()
        return MessageNano.toByteArray(response)
    }
}
