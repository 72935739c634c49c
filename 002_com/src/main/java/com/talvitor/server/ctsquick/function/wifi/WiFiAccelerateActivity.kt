/*
 * Runs a timed network-boost screen. The companion compares a stored timestamp with a six-hour
 * interval and either opens this screen or goes straight to the result page. The screen waits a
 * fixed delay, then opens the result page, saves the time and a random count in AppSettings, and
 * finishes. Back press opens a confirm dialog; confirming sets boostAbandoned, which stops the
 * delayed step, and shows an interstitial ad that finishes the activity.
 */
package com.talvitor.server.ctsquick.function.wifi

import android.content.Context
import android.content.Intent
import app.permission.DeterrentDialog
import dialog.ConfirmDialog
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityWifiAccelerateBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import app.toast.AppSettings
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import analytics.EventParams
import analytics.EventTracker
import ads.AdManager
import java.util.Random
import java.util.concurrent.TimeUnit

class WiFiAccelerateActivity : BaseActivity<BaseViewModel, LbesecActivityWifiAccelerateBinding>() {

    private var deterrentDialog: ConfirmDialog? = null
    /**
     * Set only by the dialog's confirm action and read by the delayed completion in initView, so a
     * cancelled boost neither opens the result page nor updates the saved timestamp.
     */
    private var boostAbandoned = false
    companion object {
        private const val PRE_WIFI_ACCELERATE_TIME = "pre_wifi_accelerate_time"
        private const val PRE_WIFI_ACCELERATE_COUNT = "pre_wifi_accelerate_count"
        /**
         * Six hours, which is 21,600,000 ms.
         */
        private var mScanIntervalTime = TimeUnit.HOURS.toMillis(6)

        private const val DELAY_TIME = 1500L

        /**
         * With no stored value the default 0 makes the difference the full epoch time, so a first
         * run is always due; a last run 7 hours ago gives 25,200,000 > 21,600,000, which is true.
         */
        fun isScanDue(): Boolean {
            val lastScanTime =
                AppSettings.getLong(PRE_WIFI_ACCELERATE_TIME, 0L)
            return System.currentTimeMillis() - lastScanTime > mScanIntervalTime
        }

        fun launch(cxt: Context, source: String) {
            if (isScanDue()) {
                val intent = Intent(cxt, WiFiAccelerateActivity::class.java)
                intent.putExtra("source", source)
                // If an instance is already running in the task, the activities above it are
                // cleared and that instance receives the intent instead of a new copy being
                // stacked.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                cxt.startActivity(intent)
            } else {
                // When the boost is not due, the animation is skipped and the result page opens at
                // once, with empty strings in the two positional arguments between the description
                // and the type.
                NewRecommandActivity.launchPage(
                    cxt,
                    cxt.resources.getString(R.string.network_boost),
                    cxt.resources.getString(R.string.wifi_optimized),
                    "", "",
                    RecommendType.WIFI_ACCELERATE,
                    "event_network_acceleration_finish_page_show",
                    source,
                    "event_network_acceleration_finish_page_close"
                )
            }
        }
    }

    override fun initView() {
        val cxt = this
        // Runs once, DELAY_TIME (1.5 s) after initView, on the animation view's message queue.
        binding.laAnimView.postDelayed(
            {
                if (boostAbandoned) return@postDelayed
                //完成时候取个随机数
                val iRandom = Random().nextInt(18) + 12
                NewRecommandActivity.launchPage(
                    cxt = cxt,
                    title = resources.getString(R.string.network_boost),
                    describe = resources.getString(R.string.wifi_optimized),
                    recommendType = RecommendType.WIFI_ACCELERATE,
                    logEvent = "event_network_acceleration_finish_page_show",
                    source = intent.getStringExtra("source"),
                    closeLogEvent = "event_network_acceleration_finish_page_close"
                )
                // Written only after a completed run, which is what keeps isScanDue false for the
                // next six hours.
                AppSettings.put(PRE_WIFI_ACCELERATE_TIME, System.currentTimeMillis())
                AppSettings.put(PRE_WIFI_ACCELERATE_COUNT, iRandom)
                finish()
            }, DELAY_TIME
        )
        logShowPage()
        // Preloads the same placement that loadInterruptAd later shows.
        AdManager.preloadAd(this, "wifi_boost_finish_standalone")
    }

    /**
     * Back never leaves the screen directly: super is not called, and only the confirm dialog
     * opens.
     */
    override fun onBackPressed() {
        showDeterrentDialog()
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java


    override fun getBindLayout(): Int = R.layout.lbesec_activity_wifi_accelerate

    /**
     * The activity finishes in the ad callback, so it stays open while the ad shows.
     */
    private fun loadInterruptAd() {
        AdManager.showAd(
            this, "wifi_boost_finish_standalone"
        ) {
            this.finish()
        }
    }

    private fun logShowPage() {
        EventTracker.track(
            "event_network_acceleration_page_show",
            EventParams().put("source", intent.getStringExtra("source")).build()
        )
    }

    /**
     * Each call creates a new dialog and replaces the earlier reference in deterrentDialog.
     */
    fun showDeterrentDialog() {
        deterrentDialog = DeterrentDialog(this)
        (deterrentDialog as DeterrentDialog).apply {
            setOnConfirmListener {
                EventTracker.track("event_clean_cancel_dialog_confirm_click")
                dismiss()
                // Set before the ad is requested so that a pending delayed completion returns
                // early.
                boostAbandoned = true
                loadInterruptAd()
            }
            setOnCancelListener {
                EventTracker.track("event_clean_cancel_dialog_cancel_click")
                dismiss()
            }
            // The dialog is shown and its show event logged only while ActivityUtils reports the
            // activity alive.
            if (ActivityUtils.isAlive(this@WiFiAccelerateActivity)) {
                show()
                EventTracker.track("event_clean_cancel_dialog_show")
            }
        }
    }

}
