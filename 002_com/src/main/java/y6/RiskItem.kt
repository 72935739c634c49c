package y6

import org.json.JSONObject

/**
 * One item of the risk scan (one entry of its configuration array), scanning while the scan is at it.
 */
class RiskItem(private val name: String) {
    @Volatile
    internal var scanning = false

    fun label(): String = name

    fun isScanning(): Boolean = scanning

    fun toJson(): JSONObject = JSONObject().put("label", name)
}
