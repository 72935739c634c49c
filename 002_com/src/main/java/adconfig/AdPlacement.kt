package adconfig

/**
 * Placements of the home page.
 */
object AdPlacement {
    /** The home page's standalone ad: preloaded when the home page opens and shown on a tab change. */
    private const val HOME_KEY = "switch_tab_standalone"

    fun getHomeKey(): String = HOME_KEY
}
