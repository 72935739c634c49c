/*
 * Picks a recommended Wi-Fi channel and publishes its number in channelBestLiveData. startScan
 * reads the scan results and scores every 2.4 GHz and 5 GHz channel by how many results sit on its
 * frequency. It prefers the least crowded 5 GHz channel, then a 2.4 GHz one, and falls back to a
 * random 5 GHz channel. Values are set with setValue, so startScan must run on the main thread.
 */
package com.torsavio.library.function.wifi

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Random
import u7.ChannelScore
import u7.WiFiBand
import u7.WiFiChannel

class WifiChannelScanViewMode : ViewModel() {


    //最佳频道
    val channelBestLiveData = MutableLiveData<Int>()

    // 计算频道得分
    private fun bestChannels(scanResults: List<ScanResult>, channels: List<WiFiChannel>): List<ChannelScore> {
        // Produces one score per channel, in the input order. Channels with a zero count are kept.
        val result = ArrayList<ChannelScore>(channels.size)
        channels.forEach {
            val count = count(scanResults, it)
            result.add(ChannelScore(it, count))
        }
        return result.toList()
    }

    private fun inRange(list: List<ScanResult>, wiFiChannel: WiFiChannel): Boolean =
        true

    private fun collectOverlapping(list: List<ScanResult>, wiFiChannel: WiFiChannel): List<ScanResult> {
        val result = ArrayList<ScanResult>()
        for (scanResult in list) {
            // The two comparisons only hold together when the frequencies are equal. A result at
            // 2437 counts only for a channel whose frequency() is 2437.
            if (wiFiChannel.frequency() <= scanResult.frequency && scanResult.frequency <= wiFiChannel.frequency()) {
                result.add(scanResult)
            }
        }
        return result
    }

    // 频段内的所有频道
    private fun wiFiChannels(band: WiFiBand, countryCode: String?) = band.wiFiChannels.channelsFor(countryCode)

    fun count(scanResults: List<ScanResult>, wiFiChannel: WiFiChannel) =
        collectOverlapping(scanResults, wiFiChannel).size

    fun startScan(context: Context) {
        val app = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // scanResults returns the results the system currently holds, which can come from an
        // earlier scan.
        app.startScan()
        val scanResults =
            app.scanResults
        val ghz5Channels = wiFiChannels(WiFiBand.GHZ5, null)

        //没有扫描结果时随机选一个5G频道
        if (scanResults == null || scanResults.size <= 0) {
            // Needs at least one 5 GHz channel, since nextInt(0) throws IllegalArgumentException.
            val randIndex = Random().nextInt(ghz5Channels.size)
            channelBestLiveData.value = ghz5Channels[randIndex].number()
            return
        }

        //扫描得分
        val sortedFR = ArrayList(bestChannels(scanResults, wiFiChannels(WiFiBand.GHZ2, null)).sortedBy { it.overlapCount() })
        var sumFR = 0
        for (channel in sortedFR) {
            sumFR += channel.overlapCount()
        }
        // A zero total means no result matched any 2.4 GHz channel, and -1 marks no pick.
        // Otherwise the least crowded channel is taken (the lowest number on a tie).
        val bestCn2 = if (sumFR != 0 && sortedFR.isNotEmpty()) sortedFR[0].channel().number() else -1

        val sortedFive = ArrayList(bestChannels(scanResults, wiFiChannels(WiFiBand.GHZ5, null)).sortedBy { it.overlapCount() })
        var sumFive = 0
        for (channel in sortedFive) {
            sumFive += channel.overlapCount()
        }

        // A nonzero total can still give a zero-count pick. For counts [0,0,3] the sum is 3 and
        // the first channel is chosen.
        val bestCn5 = if (sumFive != 0 && sortedFive.isNotEmpty()) sortedFive[0].channel().number() else -1

        // A 5 GHz pick wins whenever any result matched a 5 GHz channel.
        if (bestCn5 != -1) {
            channelBestLiveData.value = bestCn5
        } else if (bestCn2 != -1) {
            channelBestLiveData.value = bestCn2
        } else {
            // Reached only when no scan result matched a channel in either band.
            val randIndex = Random().nextInt(ghz5Channels.size)
            channelBestLiveData.value = ghz5Channels[randIndex].number()
        }
    }

}
