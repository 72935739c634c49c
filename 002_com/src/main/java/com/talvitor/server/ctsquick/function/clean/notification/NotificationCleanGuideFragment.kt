/*
 * Guide page shown while notification access is off. It displays a counter that starts at a base
 * value plus up to 299 and grows every second, plus a button that opens the system
 * notification-listener settings. The counter is driven through RxBus: countRunnable posts a
 * random amount on the main-thread handler, and the subscriber set up in initView adds that amount
 * to num and animates the text up to the new total. After settings open, launchRunnable starts the
 * guide activity 200 ms later. onDestroy removes both runnables and the RxBus subscription.
 */
package com.talvitor.server.ctsquick.function.clean.notification

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.blankj.rxbus.RxBus
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentNotificationGuideBinding
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel
import analytics.EventParams
import analytics.EventTracker
import app.toast.AnimatorUtils
import java.util.Locale
import java.util.Random

class NotificationCleanGuideFragment(private var source: String? = null) : BaseFragment<BaseViewModel, LbesecFragmentNotificationGuideBinding>() {

    private var mHandler: Handler? = null
    private val REFRESH_NUMBER = 1
    private var num: Long = 0
    private var random: Random? = null

    // Opens the access guide on top of the system settings page.
    private val launchRunnable = Runnable {
        val intent = Intent(App.getContext(), NotificationAccessGuideActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity!!.startActivity(intent)
    }

    // Posts a random increment for the counter every second.
    private val countRunnable = object : Runnable {
        override fun run() {
            // nextInt(200) + 120 yields 120 to 319. The runnable reschedules itself, so it keeps
            // running until onDestroy removes it.
            RxBus.getDefault().post(random!!.nextInt(200) + 120, "granted_increase_num")
            mHandler!!.postDelayed(this, 1000)
        }
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_fragment_notification_guide
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        EventTracker.track("event_notificationbar_clean_open_page_show", EventParams().put("source", source).build())

        mHandler = Handler(Looper.getMainLooper())
        RxBus.getDefault().subscribe(this, "granted_increase_num", object : RxBus.Callback<Int>() {
            override fun onEvent(t: Int) {
                onGrantedIncrease(t)
            }

            private fun onGrantedIncrease(t: Int) {
                num += t.toLong()
                // num already holds the new total while the animator runs from -t to 0, so the
                // text shows num plus the animated value. For num 1291200 and t 150, the text
                // climbs from 1291050 to 1291200 over 500 ms.
                val increaseAnimator = AnimatorUtils.createIntAnimator(-t, 0) {
                    updateNumberText(this@NotificationCleanGuideFragment, it)
                }
                increaseAnimator?.setDuration(500L)?.start()
            }

            private fun updateNumberText(fragment: NotificationCleanGuideFragment, animation: ValueAnimator?) {
                val tvNum = fragment.binding.tvNum
                tvNum.text = String.format(Locale.getDefault(), "%1\$s", fragment.num + (animation?.animatedValue as Int))
            }
        })

        binding.tvOpen.setOnClickListener {
            gotoNotificationSettingPage()
        }

        random = Random()
        // nextInt(300) puts the starting value between 1291093 and 1291392.
        num = (1291093 + random!!.nextInt(300)).toLong()
        binding.tvNum.text = String.format(Locale.getDefault(), "%1\$s", num)

        mHandler?.postDelayed(countRunnable, 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mHandler != null) {
            mHandler!!.removeCallbacks(launchRunnable)
            mHandler!!.removeCallbacks(countRunnable)
        }
        RxBus.getDefault().unregister(this)
    }

    private fun gotoNotificationSettingPage() {
        EventTracker.track("event_notificationbar_clean_open_page_click")
        val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
        activity!!.startActivity(intent)
        // The delay lets the settings screen open first, so the guide activity lands above it.
        mHandler!!.postDelayed(launchRunnable, 200L)
    }
}
