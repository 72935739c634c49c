/*
 * Builds, on a background coroutine, a list of dotted host address strings for the network
 * described by IpRange.range, skipping duplicates. start launches two coroutines on
 * ModuleBaseApp.commonThreads and neither waits for nor orders them.
 */
package com.jalritec.wifi_defense.engine

import com.jalritec.module_base.ModuleBaseApp
import com.jalritec.wifi_defense.utils.IpRange
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 局域网设备扫描任务
 */
class NbScanTask {

    private val hostList: MutableList<String> = ArrayList()

    fun start() {
        GlobalScope.launch(ModuleBaseApp.commonThreads) {
            addHostsFromRange()
        }
        GlobalScope.launch(ModuleBaseApp.commonThreads) {
            runDelayed()
        }
    }

    /**
     * 根据ip范围，添加列表
     */
    private fun addHostsFromRange() {
        // Any exception ends the walk early, and the hosts added before it stay in the list.
        try {
            val range = IpRange.range
            // 每次从上一个地址推算下一个主机地址
            var host: Int = range.net_base and range.net_mask

            // Steps hostcount times from the masked base, each address derived from the previous
            // one; a -1 from nextIp is skipped but still uses up an iteration.
            for (i in 1..range.hostcount) {
                host = IpRange.nextIp(host)
                if (host != -1) {
                    val ipString: String = IpRange.intToIp(host)
                    var inList = false
                    // A linear scan per address, so building the list takes quadratic time in the
                    // host count.
                    for (ip in hostList) {
                        if (ip == ipString) inList = true
                    }
                    if (!inList)
                        hostList.add(ipString)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private suspend fun runDelayed() {
        delay(1000)
    }
}
