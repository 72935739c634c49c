/*
 * Draws the top part of a lock screen: a clock that ticks every second and a date line, both
 * pushed below the status bar. The clock runs on a main-looper Handler whose message redraws the
 * time and posts the next tick. onStart begins the loop, while onStop and onDestroyView remove
 * pending ticks, so the clock only runs while the fragment is started. A preference flag decides
 * whether the logo row is shown.
 */
package com.talvitor.server.ctsquick.function.locker

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentScreenLockerSecondBinding
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel
import com.talvitor.server.ctsquick.App
import prefs.PrefsHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 锁屏的第二版页面，顶部
 */
class ScreenLocker2TopFragment :
    BaseFragment<BaseViewModel, LbesecFragmentScreenLockerSecondBinding>() {

    companion object {
        /** 每 1000ms 更新一次锁屏的时间 */
        private const val MSG_REFRESH_TIME = 1026
    }

    /** 用于格式化时间 */
    private val mTimeSimpleFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    private val mHandler = Handler(Looper.getMainLooper()) { msg: Message ->
        when (msg.what) {
            MSG_REFRESH_TIME -> updateCurrentTime()
            else -> {

            }
        }
        // Returning false lets the message also reach the Handler's own handleMessage, which does
        // nothing here.
        false
    }

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_screen_locker_second

    override fun getViewModelClass(): Class<BaseViewModel> =
        BaseViewModel::class.java

    override fun initView() {
        initStatusBarLayout()

        updateLocalTime()

        // The logo row stays hidden unless lockscreen_logo_show is true; the false default covers
        // a missing key.
        if (PrefsHelper.get(App.getContext()).preferences.getBoolean("lockscreen_logo_show", false)) {
            binding.llAdLogo.visibility = View.VISIBLE
        } else {
            binding.llAdLogo.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        /* 终止当前的所有任务 */
        mHandler.removeMessages(MSG_REFRESH_TIME)
        // Passing null clears every message and callback queued on this handler, not only the
        // clock ticks.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Redrawing on each start shows the correct time at once instead of waiting up to a second
        // for the next tick.
        updateCurrentTime()
    }

    override fun onStop() {
        super.onStop()
        mHandler.removeMessages(MSG_REFRESH_TIME)
    }

    private fun initStatusBarLayout() {
        val statusBarHeight = ActivityUtils.getStatusBarHeight(context)

        val params = binding.llDate.layoutParams as FrameLayout.LayoutParams
        // The status bar height is added to the margin from the layout, so this must run once per
        // created view or the views shift twice.
        params.topMargin = params.topMargin + statusBarHeight
        binding.llDate.layoutParams = params

        val timeParams = binding.tvTime.layoutParams as FrameLayout.LayoutParams
        timeParams.topMargin = timeParams.topMargin + statusBarHeight
        binding.tvTime.layoutParams = timeParams
    }

    /**
     * 更新当前时间
     */
    private fun updateCurrentTime() {
        if (isDetached) return

        // Removing any pending tick before posting a new one keeps a single loop running, even
        // when onStart and a tick both call this.
        if (mHandler.hasMessages(MSG_REFRESH_TIME)) {
            mHandler.removeMessages(MSG_REFRESH_TIME)
        }

        // 动态获取当前时间并展示
        binding.tvTime.text = mTimeSimpleFormat.format(Date())

        // 每隔 1000 毫秒进行更新
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 1000)
    }

    fun updateLocalTime() {
        // The date is read once when the view is set up and is not refreshed by the clock loop.
        val formatDate = SimpleDateFormat("yyyy年MM月dd日", Locale.US)
        val date = Date(System.currentTimeMillis())
        val time = formatDate.format(date)
        binding.tvDate.text = String.format(Locale.US, "%1\$s", time)
    }
}
