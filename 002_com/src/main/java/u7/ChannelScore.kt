package u7

/**
 * A channel and how many scanned access points overlap it.
 */
class ChannelScore(private val channel: WiFiChannel, private val overlapCount: Int) {

    fun channel(): WiFiChannel = channel

    fun overlapCount(): Int = overlapCount
}
