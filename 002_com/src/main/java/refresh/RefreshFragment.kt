package refresh

/**
 * A page that can reload what it shows.
 */
interface RefreshFragment {
    fun refresh()
}
