/*
 * Holds one NbScanEngine, created lazily under a lock on first access.
 */
package com.jalritec.wifi_defense.engine

/**
 * 应用层设备扫描
 */
class NbScanEngine private constructor() {

    companion object {
        val instance: NbScanEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NbScanEngine() }
    }
}
