package com.talvitor.server.ctsquick.function.exit

import adsdk.AdCloseListener
import adsdk.StandaloneAds
import adsdk.UniAdsLoadListener
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import base.AccelerateBinding
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.lbe.uniads.UniAds
import databinding.ActivityAppExitBinding
import stats.EventTracker

/**
 * Goodbye page that closes itself, either after an ad or after a short delay.
 */
open class AppExitAdActivity : BaseActivity<AccelerateBinding, ActivityAppExitBinding>() {

    companion object {
        /**
         * NEW_TASK lets this start from a context that is not an activity.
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

    override fun getLayoutId() = R.layout.activity_accelerate_app_exit

    override fun getViewModelClass() = AccelerateBinding::class.java

    private var handler: Handler = Handler(Looper.getMainLooper())
    private val finishRunnable = Runnable { finish() }
    private val loadListener = AdLoadListener()

    override fun setupViews() {
        getBinding().contentLayout.visibility = View.VISIBLE
        EventTracker.track("event_goodbye_page_show")
        // With no ad available the page stays up for 2 s and then closes.
        if (!AdManager.instance.isAvailable("app_exit_standalone")) {
            scheduleFinish(2_000)
            return
        }
        val exitAd =
            com.lbe.uniads.c.b().c("app_exit_standalone")
        if (null != exitAd) {
            exitAd.setActivity(this)
            exitAd.setLoadListener(loadListener)
            exitAd.load()
        } else {
            scheduleFinish(2_000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending finish so it cannot run after destroy.
        handler.removeCallbacks(finishRunnable)
    }

    private fun scheduleFinish(delay: Long) {
        // Keeps at most one pending finish; a repeat call restarts the delay.
        handler.removeCallbacks(finishRunnable)
        handler.postDelayed(finishRunnable, delay)
    }

    private inner class AdEventCallback : AdCloseListener {
        override fun onAdClosed(ads: UniAds) {
            // The ad is released on close; the page then stays up another 2 s.
            ads.recycle()
            scheduleFinish(2_000)
        }

        override fun onAdShown(ads: UniAds) = Unit

        override fun onAdClicked(ads: UniAds) = Unit
    }

    private inner class AdLoadListener : UniAdsLoadListener<StandaloneAds> {
        override fun onAdLoaded(ads: com.lbe.uniads.a<StandaloneAds>) {
            val uniAds = ads.get()
            if (null != uniAds) {
                uniAds.d(AdEventCallback())
                uniAds.show(this@AppExitAdActivity)
                // 快手的全屏/激励视频额外安排延迟关闭页面
                if (uniAds.m() == UniAds.AdsProvider.KS
                    && (uniAds.a() == UniAds.AdsType.FULLSCREEN_VIDEO
                            || uniAds.a() == UniAds.AdsType.REWARD_VIDEO)
                ) {
                    // Starts the 2 s timer as soon as the ad is shown; a later close callback
                    // restarts it.
                    scheduleFinish(2000)
                }
            } else {
                // With no ad object, or when loading fails, the page closes at once without the
                // delay.
                finish()
            }
        }

        override fun onAdFailed() {
            finish()
        }
    }

}
