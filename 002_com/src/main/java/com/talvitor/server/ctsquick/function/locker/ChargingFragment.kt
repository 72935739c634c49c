/*
 * Shows a charging screen whose progress bar, bottom button and time labels follow the battery
 * info published by BatteryMonitor's LiveData. initView sets up the status bar and date, starts a
 * looping 0 to 100 progress animation, and then subscribes to battery updates. Each update either
 * keeps that animation looping while the battery charges below full, or stops it and shows the
 * real level. The bottom button's text doubles as its state: onClick reads the text back to decide
 * whether to turn fast charge on or off. The animator field is shared between the update path and
 * onDestroy, which cancels it.
 */
package com.talvitor.server.ctsquick.function.locker

import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentChargingBinding
import com.talvitor.server.ctsquick.function.ads.FullScreenAdActivity
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.function.locker.ChargingViewModel
import j7.BatteryMonitor
import analytics.EventTracker
import app.toast.AnimatorUtils
import app.toast.DateUtils
import java.util.Locale
import java.util.Random

/**
 * 独立的充电页面，通过 [BatteryMonitor] 监听电池信息
 */
class ChargingFragment :
    BaseFragment<ChargingViewModel, LbesecFragmentChargingBinding>(),
    View.OnClickListener {

    companion object {
        private const val EXTRA_BAIDU_NEWS_PAGE = "extra_baidu_news_page"
    }

    /** 充电的进度动画 Animation */
    private var animation: ValueAnimator? = null

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_charging

    override fun getViewModelClass(): Class<ChargingViewModel> =
        ChargingViewModel::class.java

    /**
     * initProgressBar must run before initBatteryData, because updateBatteryInfo dereferences
     * animation with !! and would throw if it were still null.
     */
    override fun initView() {
        activity?.let {
            ActivityUtils.setStatusBarTransparent(it, true)
            ActivityUtils.setStatusBarPaddingTop(binding.clTop)
        }

        initDate()
        initProgressBar()
        initBatteryData()

        binding.tvFastCharge.setOnClickListener(this)
    }

    /** 初始化电池信息视图 */
    private fun initBatteryData() {
        /* 手动更新一次 */
        updateBatteryInfo(BatteryMonitor.monitor.batteryInfoLiveData.value)

        /* 监听数据更新 */
        BatteryMonitor.monitor.batteryInfoLiveData.observe(this) {
            // The observer is bound to this fragment's lifecycle, so updates stop arriving once
            // the fragment is destroyed.
            updateBatteryInfo(it)
        }
    }

    /** 设置日期 */
    private fun initDate() {
        // The date is set once here and is not refreshed while the page stays open.
        binding.tvDate.text = DateUtils.standardDate("yyyy年MM月dd日")
    }

    /**
     * 初始化进度条动画
     */
    private fun initProgressBar() {
        val max = 100
        animation = AnimatorUtils.createIntAnimator(0, max) {
            // Values at max - 1 or above are snapped to max, so the bar visibly reaches full
            // before each restart; an animated 99 is drawn as 100.
            if (it.animatedValue as Int >= max - 1) {
                binding.pbPercent.setProgress(max)
            } else {
                binding.pbPercent.setProgress(it.animatedValue as Int)
            }
        }
        animation?.run {
            // Each cycle sweeps 0 to 100 over 2 seconds and restarts until the animator is ended
            // or cancelled.
            duration = 2000
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    /**
     * 更新电池信息，包含所有的动画效果的时间等
     *
     * @param info [BatteryMonitor.BatteryInfo]
     */
    private fun updateBatteryInfo(info: BatteryMonitor.BatteryInfo?) {
        // A null info, which the first manual read can return, leaves every view unchanged.
        if (info == null) return

        /* 如果是充电中的状态 */
        if (info.isCharging) {
            // The default charging style is applied first; the fast-charge branch below overrides
            // it.
            binding.tvFastCharge.background =
                ResourcesCompat.getDrawable(resources, R.drawable.lbesec_bg_corner_0dad39, null)
            binding.tvFastCharge.setTextColor(resources.getColor(R.color.white))

            // While charging, a level of 100 or more counts as full, and the looping animation is
            // stopped at its end value.
            if (info.level >= 100) { // 电池充满电的时候
                /* 进度动画如果还在继续动画的话 立马将其直接展示完成 */
                if (animation!!.isRunning) animation!!.end()

                binding.tvChargeTime.text = String.format(Locale.getDefault(), "%1\$s", "已充满")
                binding.tvFastCharge.text = "电池已充满"
            } else {
                /* 动画 */
                if (!animation!!.isRunning) {
                    // Restarting builds a fresh animator and replaces the field, so the stopped
                    // one is no longer referenced.
                    initProgressBar()
                }

                /* 快充值大于 0 时展示快充中 */
                if (info.fastChargeScore > 0) {
                    // onClick matches on this exact text, so any change to the label must also be
                    // made in updateView.
                    binding.tvFastCharge.text = "闪电快充中"
                    binding.tvFastCharge.background =
                        ResourcesCompat.getDrawable(resources, R.drawable.lbesec_bg_corner_628b6e, null)
                    binding.tvFastCharge.setTextColor(resources.getColor(R.color.color_33f5b0))
                    // The minutes shown are nextInt(7) + 13, a new value from 13 to 19 on every
                    // update; a draw of 4 shows 17.
                    binding.tvSaveTime.text = String.format(
                        Locale.getDefault(),
                        "%1\$s%2\$d%3\$s",
                        "节约",
                        Random().nextInt(7) + 13,
                        "分钟充电时间"
                    )
                } else {
                    // updateView treats this label as a request to turn fast charge on.
                    binding.tvFastCharge.text = "开启闪电快充"
                    binding.tvSaveTime.text = ""
                }

                /* 如果充满时间大于零，则展示出来 */
                if (info.remainingChargeTime > 0) {
                    binding.tvChargeTime.text =
                        String.format(
                            Locale.getDefault(),
                            "%1\$s%2\$s",
                            "充满时间：",
                            info.fullChargeTimeText
                        )
                } else {
                    // A zero or negative remaining time also overwrites the button text set above;
                    // that text matches no case in updateView, so a tap then does nothing.
                    binding.tvChargeTime.text =
                        String.format(Locale.getDefault(), "%1\$s", "即将充满")
                    binding.tvFastCharge.text = "电池即将充满"
                }
            }
        } else { /* 普通电池的耗电状态 */
            /* 如果进度的动画还在运行 */
            if (animation!!.isRunning) animation!!.end()

            // When not charging, the bar shows the real level instead of the animation.
            binding.pbPercent.setProgress(info.level)
            // Unlike the charging branch, only a level of exactly 100 counts as full here.
            if (info.level == 100) { // 电池充满电的时候
                binding.tvFastCharge.text = String.format(Locale.getDefault(), "%1\$s", "电池已充满")
            } else { // 普通电池耗电状态
                binding.tvFastCharge.text = String.format(
                    Locale.getDefault(),
                    "%1\$s",
                    "电池耗电中"
                )
            }
            binding.tvFastCharge.background =
                ResourcesCompat.getDrawable(resources, R.drawable.lbesec_bg_corner_0dad39, null)
            binding.tvFastCharge.setTextColor(resources.getColor(R.color.white))

            binding.tvSaveTime.text = ""
            binding.tvChargeTime.text =
                String.format(Locale.getDefault(), "%1\$s%2\$s", "可用：", info.availableTimeText)
        }
    }

    override fun onDestroy() {
        // Cancelling the infinite animator stops its listener from writing to the progress bar
        // after the fragment is gone.
        animation?.cancel()
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        if (view == binding.tvFastCharge) {
            updateView(binding.tvFastCharge.text)
        }
    }

    /**
     * 根据 [com.talvitor.server.ctsquick.databinding.LbesecFragmentChargingBinding] 底部按钮的文字处理点击
     *
     * @param view [CharSequence]
     */
    private fun updateView(view: CharSequence) {
        when {
            // Empty text returns early; any text other than the two labels below falls into the
            // empty else branch.
            TextUtils.isEmpty(view) -> return
            else -> when(view.toString()) {
                "闪电快充中" -> {
                    // Tapping while fast charging turns the feature off and logs the close event,
                    // without opening the ad page.
                    BatteryMonitor.monitor.setFastChargeEnabled(false)
                    EventTracker.track("event_screensaver_info_fast_charging_close")
                }
                "开启闪电快充" -> {
                    // The flag is set before the context check, so a detached fragment still
                    // enables fast charge but skips the full-screen launch.
                    BatteryMonitor.monitor.setFastChargeEnabled(true)

                    EventTracker.track("event_screensaver_info_fast_charging_click")
                    val context = context ?: return
                    FullScreenAdActivity.start(context, "fast_charge_lock_standalone")
                }
                else -> {

                }
            }
        }
    }
}
