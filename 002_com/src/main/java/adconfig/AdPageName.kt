package adconfig

/**
 * The page name of the reward video that unlocks deep clean on the finish page.
 */
object AdPageName {
    private const val PAGE_NAME = "deep_clean_reward_video"

    fun getPageName(): String = PAGE_NAME
}
