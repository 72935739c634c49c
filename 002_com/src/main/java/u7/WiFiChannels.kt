package u7

/**
 * The channels of one band: channel n is centred on [baseFrequency] + 5 * n MHz; [numbersFor] gives the numbers a
 * country (upper-case ISO 3166 code, or null) allows.
 */
class WiFiChannels(private val baseFrequency: Int, private val numbersFor: (String?) -> List<Int>) {

    fun channelsFor(countryCode: String?): List<WiFiChannel> =
        numbersFor(countryCode?.uppercase()).map { WiFiChannel(it, baseFrequency + 5 * it) }
}
