/*
 * Runs a ten-second cool-down screen: a ValueAnimator counts from 0 to 100 while a Lottie-style
 * animation plays, and each tick picks one of three hint texts. When the animator ends, the finish
 * time is saved under "pre_cool_down_time", the result page opens with the COOL_DOWN type, and
 * this screen closes. Pressing back opens a stop dialog instead. Confirming that dialog pauses the
 * animator and shows the standalone ad preloaded in setupViews. onDestroy detaches every listener
 * before cancelling, so a late cancel cannot trigger the end flow.
 */
package com.talvitor.server.ctsquick.function.cooldown

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.lbe.matrix.SystemInfo
import com.torsavio.library.common.utils.PreferenceUtils
import databinding.ActivityCoolDownBinding
import dialog.StopConfirmDialog
import java.util.concurrent.TimeUnit
import stats.EventParams
import stats.EventTracker
import ui.AnimationController
import viewmodel.CoolDownViewModel

open class CoolDownActivity : BaseActivity<CoolDownViewModel, ActivityCoolDownBinding>() {
    private var stopDialog: AnimationController? = null
    /**
     * Only used to pick hint texts by progress; its value is never displayed.
     */
    private val animator: ValueAnimator = ValueAnimator.ofInt(0, 100)

    companion object {
        var cooldownMillis: Long = TimeUnit.HOURS.toMillis(6)
    }

    override fun getLayoutId() = R.layout.activity_cool_down

    override fun getViewModelClass() = CoolDownViewModel::class.java

    override fun setupViews() {
        // Preloads the same placement that showFinishAd shows if the user stops early.
        AdManager.instance.preload(this, "cool_temperature_finish_standalone")
        // Read once here so the end listener can pass this source on to the result page.
        val source = intent.getStringExtra("source")
        getBinding().animationView.playAnimation()
        EventTracker.trackWithParams(
            "event_cool_down_page_show", EventParams().put(
                "source", intent.getStringExtra(
                    "source"
                )
            ).build()
        )
        animator.addUpdateListener { updateHintText(this, it) }
        // Ten seconds for 0..100, so the hints last about 3 s, 3 s and 4 s (0–30, 31–60, 61–100).
        animator.duration = 10_000
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Drops all listeners so the animator keeps no reference to this activity after
                // the end flow runs.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
                getBinding().tvHint.text = getString(R.string.cool_down_hint_complete)
                getBinding().animationView.cancelAnimation()
                // Records when the cool-down completed, in epoch milliseconds.
                PreferenceUtils.instance.putLong(
                    "pre_cool_down_time",
                    System.currentTimeMillis()
                )
                NewRecommandActivity.start(
                    this@CoolDownActivity,
                    "CPU降温",
                    "CPU降温完成",
                    "",
                    "",
                    CompleteOutRecommendType.COOL_DOWN,
                    "event_cool_down_finish_page_show",
                    source,
                    "event_cool_down_finish_page_close"
                )
                // Closing here means going back from the result page does not return to a finished
                // cool-down.
                finish()
            }
        })
        animator.start()
    }

    /**
     * The branch order matters because each check only tests an upper bound; for example, 45 fails
     * "<= 30" and matches "<= 60", so it gets hint 2, while 100 falls through to hint 3.
     */
    private fun updateHintText(activity: CoolDownActivity, valueAnimator: ValueAnimator) {
        (valueAnimator.animatedValue as Int).let {
            when {
                it <= 30 -> {
                    activity.getBinding().tvHint.text = activity.getString(R.string.cool_down_hint_1)
                }
                it <= 60 -> {
                    activity.getBinding().tvHint.text = activity.getString(R.string.cool_down_hint_2)
                }
                else -> {
                    activity.getBinding().tvHint.text = activity.getString(R.string.cool_down_hint_3)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopDialog?.dismiss()
        // Listeners are removed before cancel because cancel also delivers onAnimationEnd, which
        // would otherwise save the time and open the result page while the activity is being
        // destroyed.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
    }

    /**
     * Back never leaves directly; it only opens the stop dialog.
     */
    override fun onBackPressed() {
        showCancelDialog()
    }

    private fun showCancelDialog() {
        val dialog = StopConfirmDialog(this)
        stopDialog = dialog
        dialog.setOnConfirmClickListener(this@CoolDownActivity::onCancelConfirmClick)
        dialog.setOnDismissClickListener(this::onCancelDismissClick)
        // The dialog is shown, and its show event tracked, only when SystemInfo.u returns true;
        // otherwise pressing back has no visible effect.
        if (SystemInfo.u(this)) {
            dialog.show()
            EventTracker.track("event_clean_cancel_dialog_show")
        }
    }

    private fun onCancelConfirmClick(view: View) {
        EventTracker.track("event_clean_cancel_dialog_confirm_click")
        // Pausing rather than ending keeps onAnimationEnd from running, so the result page and
        // saved time are skipped on this path.
        animator.pause()
        stopDialog?.dismiss()
        showFinishAd()
    }

    private fun showFinishAd() {
        // finish runs from the ad's completion callback, so the screen stays until the ad flow
        // returns control.
        AdManager.instance.showAd(this, "cool_temperature_finish_standalone") {
            finish()
        }
    }

    /**
     * The animator was never paused on this path, so the cool-down simply continues.
     */
    private fun onCancelDismissClick(view: View) {
        stopDialog?.dismiss()
        EventTracker.track("event_clean_cancel_dialog_cancel_click")
    }
}
