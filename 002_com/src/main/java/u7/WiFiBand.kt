package u7

private val AMERICAS = setOf("US", "CA", "MX", "BR", "AR", "CO", "CL", "PE")
private val UNII_1_TO_3 = listOf(36, 40, 44, 48, 52, 56, 60, 64, 149, 153, 157, 161, 165)
private val UNII_2E = listOf(100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 144)

/**
 * The 2.4 GHz and 5 GHz Wi-Fi bands with their 20 MHz channels. Without a country code, the channels of mainland
 * China (the app's market).
 */
enum class WiFiBand(val wiFiChannels: WiFiChannels) {
    /** Channels 1-13 (2412-2472 MHz); 1-11 in the Americas. */
    GHZ2(WiFiChannels(2407) { cc -> if (cc in AMERICAS) (1..11).toList() else (1..13).toList() }),

    /** Channels 36-64 and 149-165 (5180-5825 MHz); outside China also 100-144. */
    GHZ5(WiFiChannels(5000) { cc -> if (cc == null || cc == "CN") UNII_1_TO_3 else (UNII_1_TO_3 + UNII_2E).sorted() })
}
