/*
 * Shows a goodbye page that tries to display the exit standalone ad and then closes itself. If the
 * placement is disabled or no loader is created, the page finishes after two seconds. Otherwise
 * the load listener shows the ad on success, and a failure or empty result closes the page at
 * once. Every delayed close goes through one main-thread handler and a single runnable, so a new
 * schedule replaces the pending one and onDestroy clears it.
 */
package com.talvitor.server.ctsquick.function.exit

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.talvitor.server.ctsquick.R
import ads.AdManager
import com.lbe.uniads.AdListener
import com.lbe.uniads.AdLoadListener as UniAdsLoadListener
import com.lbe.uniads.AdResult
import com.lbe.uniads.StandaloneAds
import com.lbe.uniads.UniAds
import com.lbe.uniads.UniAdsManager
import com.talvitor.server.ctsquick.databinding.LbesecActivityAppExitAdBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import analytics.EventTracker

open class AppExitAdActivity : BaseActivity<BaseViewModel, LbesecActivityAppExitAdBinding>() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting this from a non-activity context, such as the
         * application context.
         */
        fun launch(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    AppExitAdActivity::class.java
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    override fun getBindLayout() = R.layout.lbesec_activity_app_exit_ad

    override fun getViewModelClass() = BaseViewModel::class.java

    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance so removeCallbacks can find and drop exactly this pending finish.
     */
    private val finishRunnable = Runnable { finish() }
    private val loadListener = AdLoadListener()

    override fun initView() {
        binding.contentLayout.visibility = View.VISIBLE
        EventTracker.track("event_goodbye_page_show")
        if (!AdManager.isAdEnabled("app_exit_standalone")) {
            scheduleFinish(2_000)
            return
        }
        val exitAd =
            UniAdsManager.getInstance().createStandaloneLoader("app_exit_standalone")
        if (null != exitAd) {
            exitAd.attachActivity(this)
            exitAd.setLoadListener(loadListener)
            exitAd.load()
        } else {
            scheduleFinish(2_000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending finish so it does not run against a destroyed activity.
        handler.removeCallbacks(finishRunnable)
    }

    private fun scheduleFinish(delay: Long) {
        // Clearing first keeps only the newest schedule; two calls with 2000 ms close the page
        // once, two seconds after the second call.
        handler.removeCallbacks(finishRunnable)
        handler.postDelayed(finishRunnable, delay)
    }

    private inner class AdEventCallback : AdListener {
        override fun onAdDismiss(ads: UniAds) {
            // The ad is recycled on dismiss, and the page then lingers two seconds before closing.
            ads.recycle()
            scheduleFinish(2_000)
        }

        override fun onAdShow(ads: UniAds) = Unit

        override fun onAdInteraction(ads: UniAds) = Unit
    }

    private inner class AdLoadListener : UniAdsLoadListener<StandaloneAds> {
        override fun onLoadSuccess(ads: AdResult<StandaloneAds>) {
            val uniAds = ads.get()
            if (null != uniAds) {
                // Registered before show so the dismiss of this ad reaches AdEventCallback.
                uniAds.registerCallback(AdEventCallback())
                uniAds.show(this@AppExitAdActivity)
                // 快手的全屏/激励视频额外安排延迟关闭页面
                if (uniAds.adsProvider == UniAds.AdsProvider.KS
                    && (uniAds.adsType == UniAds.AdsType.FULLSCREEN_VIDEO
                            || uniAds.adsType == UniAds.AdsType.REWARD_VIDEO)
                ) {
                    // For the KS provider's fullscreen and reward video types, a close is also
                    // scheduled right after show, without waiting for a dismiss.
                    scheduleFinish(2000)
                }
            } else {
                // A success with no ad object is handled like a failure: the page closes
                // immediately with no delay.
                finish()
            }
        }

        override fun onLoadFailure() {
            finish()
        }
    }

}
