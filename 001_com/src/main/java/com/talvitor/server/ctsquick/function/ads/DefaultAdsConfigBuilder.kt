/*
 * Builds a new ads configuration object on each call, with one page for each slot name. Each
 * page's type comes from the list the name is in: a splash page, full-screen video pages for the
 * standalone list, native express pages for the native list, one content express page and one
 * reward video page. page() gives each page a single placement, using one fixed provider and the
 * page's own name for both the page and its placement. build() takes no input and shares no state,
 * so callers can call it any number of times.
 */
package com.talvitor.server.ctsquick.function.ads

import com.lbe.uniads.UniAds
import com.lbe.uniads.proto.nano.UniAdsProto

/**
 * The app's default ads configuration: every ad page the app asks for, each with one placement. Its version is 0,
 * so any configuration delivered later replaces it.
 */
object DefaultAdsConfigBuilder {
    private const val PACKAGE_NAME = "com.talvitor.server.ctsquick"

    /** Pages whose ad is shown by itself over the screen. */
    private val STANDALONE_PAGES = listOf(
        "stay_home_standalone", "switch_tab_standalone", "app_exit_standalone", "fast_charge_lock_standalone",
        "onekey_boost_finish_standalone", "onekey_boost_return_standalone",
        "super_boost_finish_standalone",
        "phone_guardian_finish_standalone", "phone_guardian_return_standalone",
        "antivirus_finish_standalone", "antivirus_return_standalone",
        "battery_opt_finish_standalone", "battery_opt_return_standalone",
        "cool_temperature_finish_standalone", "cool_temperature_return_standalone",
        "save_power_finish_standalone", "save_power_return_standalone",
        "wifi_boost_finish_standalone", "wifi_boost_return_standalone",
        "wifi_channel_finish_standalone", "wifi_channel_return_standalone",
        "clean_garbage_finish_standalone", "clean_garbage_return_standalone",
        "clean_wechat_finish_standalone", "clean_wechat_return_standalone",
        "clean_douyin_finish_standalone", "clean_douyin_return_standalone",
        "clean_kuaishou_finish_standalone", "clean_kuaishou_return_standalone",
        "clean_video_finish_standalone", "clean_video_return_standalone",
        "clean_notification_finish_standalone", "clean_notification_return_standalone",
        "clean_dust_finish_standalone", "clean_dust_return_standalone",
        "deep_clean_finish_standalone", "deep_clean_return_standalone"
    )

    /** Pages whose ad is a native view placed in the page. */
    private val NATIVE_PAGES = listOf(
        "home_card_native_express", "home_card2_native_express",
        "onekey_boost_feed_native_express", "phone_guardian_feed_native_express",
        "antivirus_feed_native_express", "battery_opt_feed_native_express",
        "cool_temperature_feed_native_express", "save_power_feed_native_express",
        "wifi_boost_feed_native_express", "wifi_channel_feed_native_express",
        "clean_garbage_feed_native_express", "clean_wechat_feed_native_express",
        "clean_douyin_feed_native_express", "clean_kuaishou_feed_native_express",
        "clean_video_feed_native_express", "clean_notification_feed_native_express",
        "clean_dust_feed_native_express", "deep_clean_feed_native_express"
    )

    @JvmStatic
    fun build(): UniAdsProto.AdsConfiguration {
        // Pages keep the order in which they are added: splash, then 37 standalone, then 18
        // native, then content, then reward, 58 pages in all.
        val pages = ArrayList<UniAdsProto.AdsPage>()
        pages.add(page("splash_express", UniAds.AdsType.SPLASH))
        STANDALONE_PAGES.forEach { pages.add(page(it, UniAds.AdsType.FULLSCREEN_VIDEO)) }
        NATIVE_PAGES.forEach { pages.add(page(it, UniAds.AdsType.NATIVE_EXPRESS)) }
        pages.add(page("finish_news_content", UniAds.AdsType.CONTENT_EXPRESS))
        pages.add(page("deep_clean_reward_video", UniAds.AdsType.REWARD_VIDEO))

        val configuration = UniAdsProto.AdsConfiguration()
        configuration.a = 0
        configuration.c = PACKAGE_NAME
        // The page list is turned into an array in the same order, so all 58 pages keep their
        // positions.
        configuration.e = pages.toTypedArray()
        return configuration
    }

    /** A page with one placement of the GDT network, named after the page. */
    private fun page(name: String, type: UniAds.AdsType): UniAdsProto.AdsPage {
        // Each call creates new info, placement and page objects, so no two pages share an object.
        val info = UniAdsProto.PlacementInfo()
        info.a = UniAds.AdsProvider.GDT.value
        info.b = name
        info.c = 1
        val placement = UniAdsProto.AdsPlacement()
        placement.c = info
        val page = UniAdsProto.AdsPage()
        page.a = name
        page.c = type.value
        // A one-element array, so each page carries exactly one placement.
        page.d = arrayOf(placement)
        return page
    }
}
