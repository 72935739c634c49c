/*
 * Runs a channel-optimisation screen timed by an eight-second ValueAnimator. The animator's start
 * callback triggers the view model's scan. The view model's LiveData delivers a best channel into
 * bestChannel, and the end callback opens the result page only if a channel has arrived, then
 * finishes. Both back press and the back icon open a confirm dialog; confirming pauses the
 * animator and shows an interstitial ad that finishes the activity. The companion's launch does
 * not start the screen while WiFi is off.
 */
package com.talvitor.server.ctsquick.function.wifi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import app.permission.DeterrentDialog
import dialog.ConfirmDialog
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityWifiChannelOptimizateBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import app.toast.Toaster
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.function.wifi.WifiChannelScanViewMode
import analytics.EventParams
import analytics.EventTracker
import ads.AdManager

class WifiChannelOptimizeActivity : BaseActivity<WifiChannelScanViewMode, LbesecActivityWifiChannelOptimizateBinding>() {

    /**
     * The animator counts from 0 to 100, but its update listener only sets a fixed text, so the
     * animator works as an eight-second timer.
     */
    val valueAnimator: ValueAnimator = ValueAnimator.ofInt(0, 100)
    /**
     * Stays null until the LiveData delivers a non-null value; if it never does, no result page
     * opens.
     */
    var bestChannel: String? = null
    private var deterrentDialog: ConfirmDialog? = null

    override fun initView() {
        AdManager.preloadAd(this, "wifi_channel_finish_standalone")
        val source = intent.getStringExtra(EXTRA_SOURCE)
        binding.vSnow.playAnimation()
        val params = EventParams()
        params.put(EXTRA_SOURCE, intent.getStringExtra(EXTRA_SOURCE))
        EventTracker.track("event_channel_optimization_page_show", params.build())

        binding.ivBack.setOnClickListener {
            showDeterrentDialog()
        }

        // Null values are ignored, so a later null cannot clear a channel that has already been
        // received.
        viewModel.channelBestLiveData.observe(this) {
            if (it != null) {
                bestChannel = it.toString()
            }
        }

        valueAnimator.addUpdateListener {
            binding.tvContent.text = getString(R.string.channel_optimizating)
        }
        // 8000 ms.
        valueAnimator.duration = 8 * 1000
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                valueAnimator.removeAllUpdateListeners()
                valueAnimator.removeAllListeners()
                binding.vSnow.pauseAnimation()
                // With no channel, the call below still finishes the activity, and the user leaves
                // without seeing a result page.
                if (bestChannel != null)
                    NewRecommandActivity.launchPage(
                        cxt = this@WifiChannelOptimizeActivity,
                        title = "wifi优化",
                        describe = getString(R.string.channel_optimized),
                        describeFocus = bestChannel,
                        recommendType = RecommendType.NETWORK_OPTIMIZE,
                        source = source,
                        logEvent = "event_channel_optimization_finish_page_show",
                        closeLogEvent = "event_channel_optimization_finish_page_close"
                    )
                finish()
            }

            // This callback fires during valueAnimator.start() below, so the LiveData observer
            // must already be registered when it runs.
            override fun onAnimationStart(animation: Animator) {
                viewModel.startScan(this@WifiChannelOptimizeActivity)
            }
        })
        valueAnimator.start()
    }

    override fun onBackPressed() {
        showDeterrentDialog()
    }


    override fun getViewModelClass(): Class<WifiChannelScanViewMode> =
        WifiChannelScanViewMode::class.java

    /**
     * Listeners are removed before cancel, because cancel() calls onAnimationEnd, which would
     * otherwise launch the result page from a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.removeAllListeners()
        valueAnimator.cancel()
        deterrentDialog?.dismiss()
    }

    fun showDeterrentDialog() {
        deterrentDialog = DeterrentDialog(this)
        (deterrentDialog as DeterrentDialog).apply {
            setSource("wifi_channel")
            setOnConfirmListener {
                // Pausing stops the animator from reaching onAnimationEnd while the ad shows;
                // finishing is left to the ad callback.
                valueAnimator.pause()
                loadInterruptAd()
            }
            if (ActivityUtils.isAlive(this@WifiChannelOptimizeActivity)) show()
        }
    }

    private fun loadInterruptAd() {
        AdManager.showAd(this, "wifi_channel_finish_standalone") {
            finish()
        }
    }

    override fun getBindLayout(): Int = R.layout.lbesec_activity_wifi_channel_optimizate

    companion object {
        private const val EXTRA_SOURCE = "source"

        /**
         * Checks isWifiEnabled first; when WiFi is off it shows a toast and returns without
         * starting the activity.
         */
        fun launch(context: Context, source: String) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) {
                Toaster.showToastAsync(context, "WiFi未打开")
                return
            }
            val intent = Intent(context, WifiChannelOptimizeActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, source)
            context.startActivity(intent)
        }
    }
}
