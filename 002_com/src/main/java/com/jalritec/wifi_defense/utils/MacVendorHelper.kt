/*
 * Loads MAC vendor records from the vendor.txt asset into an in-memory map and fills a table of
 * Chinese display names keyed by English vendor names. loadMacData starts both as separate
 * background coroutines on ModuleBaseApp.commonThreads and returns before either finishes.
 */
package com.jalritec.wifi_defense.utils

import com.jalritec.module_base.ModuleBaseApp
import com.jalritec.wifi_defense.DefenseInit
import java.io.InputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import vendor.VendorInfo

object MacVendorHelper {
    private const val FILE_NAME = "vendor.txt"
    private val macVendors = HashMap<String, VendorInfo>(5700)
    private val vendorNames = HashMap<String, String>()

    /**
     * 初始化厂商对应的中文名
     */
    private fun initVendorNames() {
        vendorNames.put("XiaoMi", "小米")
        vendorNames.put("Apple", "苹果")
        vendorNames.put("HuaWei", "华为")
        vendorNames.put("MeiZu", "魅族")
        vendorNames.put("SamSung", "三星")
        vendorNames.put("sony", "索尼")
        vendorNames.put("Smartisan", "锤子手机")
        vendorNames.put("OnePlus", "一加手机")
        vendorNames.put("Nubia", "努比亚")
        vendorNames.put("Honor", "荣耀")
        vendorNames.put("BlackShark", "黑鲨")
        vendorNames.put("Dell", "戴尔")
        vendorNames.put("ASUSTek", "华硕")
        vendorNames.put("Lenovo", "联想")
        vendorNames.put("Hewlett", "惠普")
        vendorNames.put("Unknown", "未知设备")
    }

    /**
     * 加载文件
     */
    fun loadMacData() {
        // Once parsing has added any entry, later calls do nothing; if the asset fails to open or
        // yields no records, each call tries again.
        if (macVendors.isEmpty()) {
            GlobalScope.launch(ModuleBaseApp.commonThreads) {
                loadVendorFile()
            }
            GlobalScope.launch(ModuleBaseApp.commonThreads) {
                initVendorNames()
            }
        }
    }

    private fun loadVendorFile() {
        try {
            val ins: InputStream = DefenseInit.appContext.assets.open(FILE_NAME)
            // use closes the stream whether parsing returns or throws; a Throwable is printed and
            // keeps whatever entries were parsed before it.
            ins.use { VendorFileParser.parse(macVendors, it) }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
