/*
 * Shows a WiFi-acceleration screen. After a fixed 1.5 second delay it opens the shared
 * recommendation page, saves the current time and a random count in preferences, and finishes.
 * open checks that saved time against a 6-hour cooldown; while the cooldown is active, the user
 * goes straight to the recommendation page instead. Back opens a stop-confirmation dialog, and its
 * confirm button shows the ad slot that initView preloads and then finishes.
 */
package com.talvitor.server.ctsquick.function.wifi

import android.content.Context
import android.content.Intent
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.lbe.matrix.SystemInfo
import com.torsavio.library.common.utils.PreferenceUtils
import base.AccelerateBinding
import base.BaseActivity
import ui.AnimationController
import databinding.WiFiAccelerateBinding
import analytics.EventParams
import analytics.EventTracker
import dialog.StopConfirmDialog
import java.util.Random
import java.util.concurrent.TimeUnit

open class WiFiAccelerateActivity : BaseActivity<AccelerateBinding, WiFiAccelerateBinding>() {

    private var dialog: AnimationController? = null

    companion object Launcher {

        /**
         * 6 hours, which is 21,600,000 ms.
         */
        private var cooldownMillis = TimeUnit.HOURS.toMillis(6)

        fun isCooldownOver(): Boolean {
            // The default of 0 means that before the first run the difference equals the full
            // current epoch time, so the cooldown counts as over.
            val lastTimeStamp =
                PreferenceUtils.getLong(
                    "pre_wifi_accelerate_time",
                    0L
                )
            // The comparison is strict. For a last run at time T, the cooldown still applies at
            // exactly T plus 6 hours. It also still applies if the clock is set back before T,
            // because the difference is then negative.
            return System.currentTimeMillis() - lastTimeStamp > cooldownMillis
        }

        fun open(context: Context, source: String) {
            fun onOpen() {
                val intent = Intent(context, WiFiAccelerateActivity::class.java)
                intent.putExtra("source", source)
                // CLEAR_TOP removes any activities above an existing instance in the task before
                // it is delivered.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            }

            if (isCooldownOver()) {
                onOpen()
            } else {
                // Inside the cooldown the recommendation page gets empty strings where initView
                // passes nulls, and this screen is never opened.
                NewRecommandActivity.start(
                    context, context.resources.getString(R.string.recommend_wifi_complete),
                    context.resources.getString(R.string.recommend_inspect),
                    "",
                    "", CompleteOutRecommendType.WIFI_ACCELERATE,
                    "event_network_acceleration_finish_page_show",
                    source,
                    "event_network_acceleration_finish_page_close"
                )
            }
        }

    }

    override fun initView() {
        // The body runs 1500 ms after initView and is the only path that records a completed run.
        binding.ivAccelerate.postDelayed({
            // nextInt(18) yields 0 to 17, so the stored count is between 12 and 29.
            val randomAccelerateCount = 12 + Random().nextInt(18)
            //跳转到推荐Activity
            NewRecommandActivity.start(
                this,
                resources.getString(R.string.recommend_wifi_complete),
                resources.getString(R.string.recommend_inspect),
                null,
                null,
                CompleteOutRecommendType.WIFI_ACCELERATE,
                "event_network_acceleration_finish_page_show",
                intent.getStringExtra("source"),
                "event_network_acceleration_finish_page_close"
            )
            // This timestamp starts the cooldown that isCooldownOver checks on the next open.
            PreferenceUtils.put(
                "pre_wifi_accelerate_time",
                System.currentTimeMillis()
            )
            PreferenceUtils.put("pre_wifi_accelerate_count", randomAccelerateCount)
            finish()
        }, 1500L)
        // Tracking and ad preloading run right away, before the delayed block.
        trackPageShow()
        // 提前初始化完成页广告
        AdManager.preloadAd(this, "wifi_boost_finish_standalone")
    }

    private fun trackPageShow() {
        // source may be null if the activity was started without it; it is passed on unchanged.
        val source = intent.getStringExtra("source")
        EventTracker.trackEventWithParams(
            "event_network_acceleration_page_show", EventParams()
                .put("source", source)
                .build()
        )
    }

    override fun onBackPressed() {
        showStopDialog()
    }

    /**
     *显示停止动画对话框
     */
    private fun showStopDialog() {
        // Each back press builds a new dialog and replaces the field.
        dialog = StopConfirmDialog(this)
        val stopDialog = dialog as StopConfirmDialog
        stopDialog.setOnConfirmListener {
            EventTracker.trackEvent("event_clean_cancel_dialog_confirm_click")
            stopDialog.dismissDialog()
            showFinishAd()
        }
        stopDialog.setOnCancelListener {
            EventTracker.trackEvent("event_clean_cancel_dialog_cancel_click")
            stopDialog.dismissDialog()
        }
        // The dialog and its show event happen only when SystemInfo.u returns true; otherwise the
        // back press does nothing.
        if (SystemInfo.u(this)) {
            stopDialog.showDialog()
            EventTracker.trackEvent("event_clean_cancel_dialog_show")
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_wifi_accelerate
    }

    override fun getViewModelClass(): Class<AccelerateBinding> {
        return AccelerateBinding::class.java
    }

    private fun showFinishAd() {
        // The activity finishes only in the callback passed to showAd.
        AdManager.showAd(this, "wifi_boost_finish_standalone") {
            finish()
        }
    }

}
