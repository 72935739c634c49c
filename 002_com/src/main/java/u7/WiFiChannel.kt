package u7

/**
 * One Wi-Fi channel: its number and its centre frequency in MHz.
 */
class WiFiChannel(private val number: Int, private val frequency: Int) {

    fun number(): Int = number

    fun frequency(): Int = frequency

    override fun toString(): String = "WiFiChannel($number, $frequency MHz)"
}
