/*
 * Decides what follows the launch. If the privacy policy is pending it goes to
 * PrivacyPolicyActivity; otherwise it reads the intent extras, logs the launch, and either
 * requests the splash_express ad or schedules the move to MainActivity. The ad callbacks either
 * show the ad view or call scheduleGoToMain. The move waits until the activity is resumed, using
 * resumed and pendingGoToMain. startTime drives the minimum splash wait and the exit event sent
 * from onDestroy.
 */
package com.talvitor.server.ctsquick.function.main

import analytics.EventTracker
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.extActivity.PrivacyPolicyActivity
import com.lbe.uniads.UniAds
import com.lbe.uniads.a
import com.lbe.uniads.c
import com.torsavio.library.function.main.SplashViewModel
import databinding.SplashBinding
import org.json.JSONObject
import privacy.PrivacyHelper
import u5.b
import u5.k
import u5.l
import kotlin.math.abs
import kotlin.math.max

@SuppressLint("LogNotTimber")
open class SplashActivity : BaseActivity<SplashViewModel, SplashBinding>(), l<b>, k {

    var startTime = 0L
    var pendingGoToMain = false
    var resumed = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private var goToMain = true
    /**
     * Falls back to "launcher" when the extra is missing or empty.
     */
    private var source: String? = "launcher"

    /**
     * Minimum splash time in milliseconds, used only when scheduleGoToMain is called with isDelay
     * true.
     */
    val splashDelay = 3000

    override fun setupContent() {
        if (PrivacyHelper.shouldShowPolicy(this)) {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            finish()
        } else {
            intent?.run {
                // Defaults to true; a false extra makes scheduleGoToMain finish this screen
                // instead of opening MainActivity.
                goToMain = getBooleanExtra("EXTRA_GOTO_MAIN", true)
                source = getStringExtra("GOTO_MAIN_SOURCE")
                if (TextUtils.isEmpty(source)) {
                    source = "launcher"
                }
            }
            EventTracker.onEventWithJson(
                "event_splash",
                JSONObject().put("goto_main", goToMain).put("source", source)
            )
            // Stays 0 on the policy branch, which is how onDestroy knows to skip the exit event.
            startTime = System.currentTimeMillis()
            // If the placement is off or c.b().a returns null, navigation is scheduled at once
            // with the remaining splash delay.
            if (AdManager.isAdEnabled("splash_express")) {
                val uniAds = c.b().a("splash_express")
                if (uniAds != null) {
                    if (!uniAds.b()) {
                        uniAds.c(this)
                    }
                    uniAds.a(this)
                    uniAds.f(10000)
                } else {
                    scheduleGoToMain(true)
                }
            } else {
                scheduleGoToMain(true)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun onDestroy() {
        super.onDestroy()
        if (startTime != 0L) {
            reportSplashExit(startTime)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // The flag is cleared before navigating, so a later resume cannot launch MainActivity a
        // second time.
        if (pendingGoToMain) {
            pendingGoToMain = false
            startMainActivity()
        }
    }

    /**
     * Fills the container with the ad's view (-1 is MATCH_PARENT) and replaces anything shown
     * before; with no view it falls back to the delayed move.
     */
    override fun c(ad: a<b>?) {
        (ad?.get() as UniAds?)?.d(this)
        val adResult = ad?.get() as b?
        val splashView = adResult?.g()
        if (splashView != null) {
            binding.splashContainer.removeAllViews()
            binding.splashContainer.addView(splashView, ViewGroup.LayoutParams(-1, -1))
        } else {
            scheduleGoToMain(true)
        }
    }

    override fun i() {
        scheduleGoToMain(true)
    }

    /**
     * Unlike the other callbacks, this one recycles the ad and moves on with no wait.
     */
    override fun d(ad: UniAds?) {
        (ad as UniAds?)?.recycle()
        scheduleGoToMain(false)
    }

    override fun e(ad: UniAds?) {}
    override fun h(ad: UniAds?) {}

    private fun scheduleGoToMain(isDelay: Boolean) {
        if (goToMain) {
            // The wait is splashDelay minus the elapsed time, floored at 0. At 1200 ms elapsed it
            // waits 1800 ms; at 4000 ms it waits 0. abs makes a backwards clock jump count as
            // elapsed time.
            val delayTime = if (isDelay) max(
                splashDelay - abs(System.currentTimeMillis() - startTime), 0L
            ) else
                0L
            mainHandler.postDelayed({
                // resumed is read when the runnable runs, not when it is posted; if the activity
                // is paused then, onResume finishes the move.
                if (resumed) {
                    startMainActivity()
                } else {
                    pendingGoToMain = true
                }
            }, delayTime)
        } else {
            finish()
        }
    }

    private fun startMainActivity() {
        Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
        // Finishing keeps the splash off the back stack behind MainActivity.
        finish()
    }

    companion object {
        /**
         * Logs the elapsed milliseconds as a string; it lives in the companion, so no activity
         * instance is needed.
         */
        fun reportSplashExit(startTime: Long) {
            EventTracker.onEventWithParam(
                "event_splash_exit",
                "continued_time",
                abs(System.currentTimeMillis() - startTime).toString()
            )
        }
    }
}
