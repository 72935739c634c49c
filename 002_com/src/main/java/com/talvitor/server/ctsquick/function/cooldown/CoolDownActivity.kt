/*
 * Runs a timed cooling screen: a ValueAnimator counting 0 to 100 over ten seconds changes the
 * status text while the snow animation plays. When the animator ends, it stores the finish time
 * under PRE_COOL_DOWN_TIME, opens the recommendation page and finishes. Back presses open a
 * confirm dialog instead of leaving. Confirming pauses the animator and shows an ad whose callback
 * finishes the activity. onDestroy strips the listeners before cancelling, so the end callback
 * cannot launch the next page after the screen is gone.
 */
package com.talvitor.server.ctsquick.function.cooldown

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import app.permission.DeterrentDialog
import app.toast.AppSettings
import dialog.ConfirmDialog
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityCoolDownBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.function.cooldown.CoolDownViewModel
import java.util.concurrent.TimeUnit
import analytics.EventParams
import analytics.EventTracker
import ads.AdManager

class CoolDownActivity : BaseActivity<CoolDownViewModel, LbesecActivityCoolDownBinding>() {
    private var deterrentDialog: ConfirmDialog? = null

    val valueAnimator: ValueAnimator = ValueAnimator.ofInt(0, 100)

    override fun getBindLayout(): Int = R.layout.lbesec_activity_cool_down

    override fun getViewModelClass(): Class<CoolDownViewModel> = CoolDownViewModel::class.java

    override fun initView() {

        AdManager.removeAd(this, "cool_temperature_finish_standalone")
        val source = intent.getStringExtra(EXTRA_SOURCE)
        binding.vSnow.playAnimation()
        // 事件埋点
        EventTracker.track(
            "event_cool_down_page_show",
            EventParams()
                .put("source", intent.getStringExtra(EXTRA_SOURCE))
                .build()
        )
        // Picks the text by progress. Values 0–30 get the first string, 31–60 the second and
        // 61–100 the third. With the default accelerate-decelerate interpolator, the value at 5 s
        // is 50, so the second string shows.
        valueAnimator.addUpdateListener {
            val curValue = it.animatedValue as Int
            if (curValue <= 30) {
                binding.tvContent.text = getString(2131821281)

            }else if (curValue <= 60) {
                binding.tvContent.text = getString(2131821279)

            } else {
                binding.tvContent.text = getString(2131821280)

            }
        }
        valueAnimator.duration = 10000
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Clears both listener lists so this end work runs only once, even if the animator
                // is later cancelled.
                valueAnimator.removeAllUpdateListeners()
                valueAnimator.removeAllListeners()
                binding.tvContent.text= getString(2131820777)
                binding.vSnow.pauseAnimation()
                AppSettings.putLong(PRE_COOL_DOWN_TIME, System.currentTimeMillis())
                NewRecommandActivity.launchPage(
                    this@CoolDownActivity,
                     "CPU降温",
                        "CPU降温完成",
                        "",
                        "",
                    RecommendType.COOL_DOWN,
                    "event_cool_down_finish_page_show",
                    source,
                    "event_cool_down_finish_page_close"
                )
                finish()
            }
        })
        valueAnimator.start()


    }

    override fun onBackPressed() {
        // Never calls super, so back cannot close the page directly. The only early exit is the
        // dialog's confirm path.
        showDeterrentDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // ValueAnimator.cancel() also dispatches onAnimationEnd, so the listeners must go first.
        // Otherwise destroying the page would launch the recommendation page.
        valueAnimator.removeAllUpdateListeners()
        valueAnimator.removeAllListeners()
        valueAnimator.cancel()
        deterrentDialog?.dismiss()
    }

    fun showDeterrentDialog() {
        deterrentDialog = DeterrentDialog(this).apply {
            setOnConfirmListener {
                EventTracker.track("event_clean_cancel_dialog_confirm_click")
                // Pausing, rather than ending, keeps onAnimationEnd from firing and opening the
                // recommendation page while the ad is up.
                valueAnimator.pause()
                dismiss()
                loadInterruptAd()

            }
            setOnCancelListener {
                dismiss()
                EventTracker.track("event_clean_cancel_dialog_cancel_click")
            }
            // The dialog is built and stored in deterrentDialog even when the activity is no
            // longer alive. It is only shown and tracked when the activity is alive.
            if (ActivityUtils.isAlive(this@CoolDownActivity)) {
                show()
                EventTracker.track("event_clean_cancel_dialog_show")
            }
        }
    }

    private fun loadInterruptAd() {
        AdManager.showAd(
            this,
            "cool_temperature_finish_standalone"
        ) {
            // Runs as the ad's completion callback, so the page closes only after the ad flow
            // hands back.
            finish()
        }
    }

    companion object {
        private var coolIntervalTime = TimeUnit.HOURS.toMillis(6L)
        private const val EXTRA_SOURCE = "source"

        const val PRE_COOL_DOWN_TIME = "pre_cool_down_time"
    }

}
