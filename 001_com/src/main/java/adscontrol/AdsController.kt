package adscontrol

import com.lbe.uniads.UniAds

/**
 * Knows the standalone ad now on screen, so that no second one is shown over it. AdManager sets it when it shows an
 * ad and clears it on dismiss; the ad tester clears it when it opens.
 */
class AdsController private constructor() {
    private var currentAds: UniAds? = null

    fun getCurrent(): UniAds? = currentAds

    fun setCurrent(ads: UniAds?) {
        currentAds = ads
    }

    companion object {
        private val controller = AdsController()

        @JvmStatic
        fun getInstance(): AdsController = controller
    }
}
