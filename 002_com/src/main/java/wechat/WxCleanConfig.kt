package wechat

/**
 * The WeChat cleaner's settings. No remote configuration is fetched, so the defaults stand: the cleaner is enabled.
 */
class WxCleanConfig private constructor() {

    class Settings(val isEnabled: Boolean = true)

    private val settings = Settings()

    fun getSettings(): Settings = settings

    companion object {
        val instance = WxCleanConfig()
    }
}
