package ads

import adscontrol.AdsController
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.protobuf.nano.MessageNano
import com.lbe.uniads.AdListener
import com.lbe.uniads.AdLoadListener
import com.lbe.uniads.AdResult
import com.lbe.uniads.StandaloneAds
import com.lbe.uniads.UniAds
import com.lbe.uniads.UniAdsManager
import com.talvitor.server.ctsquick.function.ads.DefaultAdsConfigBuilder

/**
 * The app's standalone ads over the UniAds SDK. A placement is enabled when the SDK's ads configuration has a page of
 * that name with a placement; until a configuration is delivered the app's default one (DefaultAdsConfigBuilder)
 * stands. Each placement holds at most one load and one loaded ad. showAd's callback always runs, once: when the ad
 * is dismissed, or, with no ad to show, at once (disabled placement) or when the load ends.
 */
object AdManager {
    private const val TAG = "AdManager"

    private val slots = HashMap<String, Slot>()

    private var defaultsOffered = false

    @JvmStatic
    fun isAdEnabled(placement: String): Boolean {
        if (TextUtils.isEmpty(placement)) {
            return false
        }
        val page = sdk().getAdsPage(placement)
        return page != null && page.d.isNotEmpty()
    }

    /** Starts loading the placement's ad, unless it is disabled or already loading or loaded. */
    @JvmStatic
    fun preloadAd(activity: Activity, placement: String) {
        if (isAdEnabled(placement)) {
            slot(placement).load(activity)
        }
    }

    /** Shows the placement's ad (loading it first when it is not loaded) and then runs callback. */
    @JvmStatic
    fun showAd(activity: Activity, placement: String, callback: Runnable?) {
        if (!isAdEnabled(placement)) {
            callback?.run()
            return
        }
        slot(placement).show(activity, callback)
    }

    /** Drops what the placement holds: a loaded ad is released, a show waiting for the load gets its callback now. */
    @JvmStatic
    fun removeAd(context: Context, placement: String) {
        slots.remove(placement)?.drop()
    }

    private fun sdk(): UniAdsManager {
        val manager = UniAdsManager.getInstance()
        if (!defaultsOffered) {
            defaultsOffered = true
            // Version 0: the SDK keeps any configuration it already holds and takes any later one.
            manager.updateConfiguration(MessageNano.toByteArray(DefaultAdsConfigBuilder.build()))
        }
        return manager
    }

    private fun slot(placement: String): Slot = slots.getOrPut(placement) { Slot(placement) }

    private fun canShow(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed &&
            AdsController.getInstance().getCurrent() == null

    private class Slot(val placement: String) : AdLoadListener<StandaloneAds> {
        private var loading = false
        private var dropped = false
        private var loaded: AdResult<StandaloneAds>? = null
        private var waitingActivity: Activity? = null
        private var waitingCallback: Runnable? = null

        /** False when the SDK gives no loader for the placement. */
        fun load(activity: Activity): Boolean {
            if (loading || loaded != null) {
                return true
            }
            val loader = UniAdsManager.getInstance().createStandaloneLoader(placement) ?: return false
            if (!loader.hasActivity()) {
                loader.attachActivity(activity)
            }
            loader.setLoadListener(this)
            loading = true
            loader.load()
            return true
        }

        fun show(activity: Activity, callback: Runnable?) {
            val result = loaded
            if (result != null) {
                loaded = null
                val ad = result.get()
                if (ad != null && !ad.isExpired && canShow(activity)) {
                    present(ad, activity, callback)
                    return
                }
                result.release()
            }
            // A show still waiting gives way to this one.
            endWait()
            waitingActivity = activity
            waitingCallback = callback
            if (!load(activity)) {
                endWait()
            }
        }

        fun drop() {
            dropped = true
            loaded?.release()
            loaded = null
            endWait()
        }

        override fun onLoadSuccess(result: AdResult<StandaloneAds>?) {
            loading = false
            if (result == null) {
                endWait()
                return
            }
            if (dropped) {
                result.release()
                return
            }
            val activity = waitingActivity
            if (activity == null) {
                loaded = result
                return
            }
            val callback = waitingCallback
            waitingActivity = null
            waitingCallback = null
            val ad = result.get()
            if (ad != null && canShow(activity)) {
                present(ad, activity, callback)
            } else {
                result.release()
                callback?.run()
            }
        }

        override fun onLoadFailure() {
            loading = false
            Log.i(TAG, "no ad for $placement")
            endWait()
        }

        private fun endWait() {
            val callback = waitingCallback
            waitingActivity = null
            waitingCallback = null
            callback?.run()
        }

        private fun present(ad: StandaloneAds, activity: Activity, callback: Runnable?) {
            AdsController.getInstance().setCurrent(ad)
            ad.registerCallback(object : AdListener {
                override fun onAdShow(ads: UniAds) {}

                override fun onAdInteraction(ads: UniAds) {}

                override fun onAdDismiss(ads: UniAds) {
                    ads.recycle()
                    if (AdsController.getInstance().getCurrent() === ads) {
                        AdsController.getInstance().setCurrent(null)
                    }
                    callback?.run()
                }
            })
            ad.show(activity)
        }
    }
}
