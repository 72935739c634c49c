/*
 * Runs an 8-second channel-optimization screen. An animator from 0 to 100 acts as the timer and
 * updates the status text while an animation view plays. When the animator starts, it asks the
 * view model to optimize, and the observed result is saved in currentValue. When it ends, the
 * screen opens the recommendation page with that value, if one arrived, and finishes. Back or the
 * back icon raises a stop dialog, and onDestroy clears the animator so no callbacks reach a
 * destroyed activity.
 */
package com.talvitor.server.ctsquick.function.wifi

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.lbe.matrix.SystemInfo
import com.torsavio.library.common.utils.Toaster
import base.BaseActivity
import ui.AnimationController
import databinding.WifiChannelBinding
import analytics.EventParams
import analytics.EventTracker
import viewmodel.MemoryInfoViewModel
import dialog.StopConfirmDialog

open class WifiChannelOptimizeActivity : BaseActivity<MemoryInfoViewModel, WifiChannelBinding>() {

    private var dialog: AnimationController? = null
    /**
     * The animated value itself is never read; only the duration and the frame and end callbacks
     * matter.
     */
    val animator: ValueAnimator = ValueAnimator.ofInt(0, 100)
    /**
     * Stays null until the view model posts a non-null result.
     */
    var currentValue: String? = null

    /**
     * Listeners are removed before cancel(), because cancel() would otherwise fire onAnimationEnd
     * and start the recommendation page while destroying.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismissDialog()
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
    }

    companion object Launcher {
        fun launch(context: Context, source: String) {
            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // When WiFi is off, only a toast is shown and no activity starts.
            if (!wifiManager.isWifiEnabled) {
                Toaster.show(context, "WiFi未打开")
                return
            }
            val intent = Intent(context, WifiChannelOptimizeActivity::class.java)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_wifi_channel
    }

    override fun getViewModelClass(): Class<MemoryInfoViewModel> {
        return MemoryInfoViewModel::class.java
    }

    override fun onBackPressed() {
        showStopDialog()
    }

    override fun initView() {
        AdManager.preloadAd(this, "wifi_channel_finish_standalone")
        val source = intent.getStringExtra("source")

        binding.animationView.playAnimation()
        EventParams()
            .put("source", intent.getStringExtra("source"))
        EventTracker.trackEvent("event_channel_optimization_page_show")
        binding.ivBack.setOnClickListener {
            showStopDialog()
        }
        // Null results are skipped, so the last non-null value is kept.
        viewModel.getOptimizeResult().observe(this, androidx.lifecycle.Observer {
            if (it != null) {
                currentValue = it.toString()
            }
        })
        animator.addUpdateListener {
            binding.tvStatus.text = getString(2114978987)
        }
        // 8000 ms is the time the optimization result has to arrive before the end handler reads
        // it.
        animator.duration = 8000
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Clearing listeners here stops any further frame or end callbacks after the
                // finish below.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()

                binding.animationView.cancelAnimation()

                // If no result arrived within the 8 seconds, no recommendation page opens and the
                // activity only finishes.
                currentValue?.let {
                    NewRecommandActivity.start(
                        this@WifiChannelOptimizeActivity,
                        "wifi优化",
                        getString(R.string.recommend_wifi_channel_opt_finish),
                        it,
                        null,
                        CompleteOutRecommendType.NETWORK_OPTIMIZE,
                        "event_channel_optimization_finish_page_show",
                        source,
                        "event_channel_optimization_finish_page_close"
                    )
                }
                finish()
            }

            override fun onAnimationStart(animation: Animator) {
                // Optimization starts together with the animator, so both share the same 8-second
                // window.
                viewModel.startOptimize(this@WifiChannelOptimizeActivity)
            }
        })
        animator.start()
    }

    private fun showStopDialog() {
        dialog = StopConfirmDialog(this)
        val stopDialog = dialog as StopConfirmDialog
        stopDialog.setType("wifi_channel")
        stopDialog.setOnConfirmListener {
            // pause() rather than cancel() keeps onAnimationEnd from firing. The recommendation
            // page is therefore skipped, and the activity finishes from the ad callback instead.
            animator.pause()
            showFinishAd()
        }
        // The dialog is shown only when SystemInfo.u returns true. No cancel listener is set here,
        // unlike the acceleration screen.
        if (SystemInfo.u(this)) {
            stopDialog.showDialog()
        }
    }

    private fun showFinishAd() {
        // finish() runs only in the ad callback, which then triggers the cleanup in onDestroy.
        AdManager.showAd(this, "wifi_channel_finish_standalone") {
            finish()
        }
    }
}
