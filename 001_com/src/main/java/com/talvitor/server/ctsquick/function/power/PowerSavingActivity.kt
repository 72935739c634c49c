/*
 * Runs a timed battery-optimization screen. A tap on the optimize button hides the content and
 * plays a scan animation, then a finish animation. At the same time it animates a 0–100 progress
 * readout, cycles tip strings every two seconds and loads a result ad. The screen moves on to the
 * recommendation page only when two flags are both set: animationDone, set when the finish
 * animation ends, and resultAllowed, set by the ad-load callback. Whichever flag arrives second
 * triggers finishWithRecommend, and onResume checks both again. A back press opens a stop dialog
 * instead of leaving, and the companion object keeps a 30-minute cooldown in preferences.
 */
package com.talvitor.server.ctsquick.function.power

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import analytics.EventTracker
import base.AccelerateBinding
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.util.ClickGuard
import com.lbe.matrix.SystemInfo
import com.torsavio.library.common.utils.AnimationHelper
import com.torsavio.library.common.utils.PreferenceUtils
import databinding.ActivityPowerSavingBinding
import dialog.StopConfirmDialog
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PowerSavingActivity : BaseActivity<AccelerateBinding, ActivityPowerSavingBinding>() {
    private var stopDialog: StopConfirmDialog? = null
    /**
     * Set only by the result-ad load callback; together with animationDone it gates
     * finishWithRecommend.
     */
    private var resultAllowed = false
    /**
     * Set when the stop dialog is confirmed; once true, finishWithRecommend dismisses the dialog
     * and returns without opening the recommendation page.
     */
    private var userConfirmed = false
    private var countDownTimer: CountDownTimer? = null
    private var progressAnimator: Animator? = null
    /**
     * LiveData so that the observer registered in initView runs the finish check when the value
     * changes.
     */
    private val animationDone = MutableLiveData(false)

    /**
     * Filled once from R.array.power_opt; the ticker polls from the head, so each tip is shown at
     * most once.
     */
    private val textQueue = LinkedList<String>()

    /**
     * Picked once per activity instance from 10 to 30 inclusive, and shown in tvOptimizePre before
     * optimization starts.
     */
    private val randomText = (10..30).random().toString()

    override fun getLayoutId(): Int = R.layout.activity_power_saving

    override fun getViewModelClass(): Class<AccelerateBinding> = AccelerateBinding::class.java

    override fun initView() {
        binding.imgBack.setOnClickListener {
            onBackButtonClick()
        }
        binding.backBtn.setOnClickListener {
            onToolbarBackClick()
        }
        loadPowerOptions()
        binding.tvOptimizePre.text = randomText
        binding.btnOptimize.setOnClickListener {
            onOptimizeClick()
        }

        animationDone.observe(this, Observer(::onFinishChanged))

        // The end of the scan animation swaps in the finish animation; only the finish animation's
        // end sets animationDone, so both must play through.
        binding.lottieScan.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                binding.lottieScan.visibility = View.INVISIBLE
                binding.lottieFinish.visibility = View.VISIBLE
                binding.lottieFinish.start()
            }
        })
        binding.lottieFinish.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // postValue delivers on the main thread, where onFinishChanged then checks
                // resultAllowed.
                animationDone.postValue(true)
            }
        })
        AdManager.show(this, "save_power_finish_standalone")
        EventTracker.track("event_battery_optimization_page_show")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops updateProgress and onTick from writing to the binding after
        // destroy.
        progressAnimator?.cancel()
        countDownTimer?.cancel()
        dismissStopDialog()
    }

    override fun onResume() {
        super.onResume()
        // markResultAllowed opens the recommendation itself if the animation has already ended.
        // This covers returning to the screen after both are done.
        if (resultAllowed && animationDone.value == true) {
            finishWithRecommend()
        }
    }

    private fun onBackButtonClick() {
        onBackPressed()
    }

    private fun onToolbarBackClick() {
        onBackPressed()
    }

    private fun markResultAllowed() {
        // The flag is set before the check, so if the animation ends later, onFinishChanged sees
        // it.
        resultAllowed = true
        if (animationDone.value == true) finishWithRecommend()
    }

    private fun finishIfAllowed() {
        // Leaves the activity open whenever SystemInfo.u returns false.
        if (!SystemInfo.u(this)) return
        finish()
    }

    private fun onFinishChanged(finished: Boolean?) {
        // A null value counts as not finished.
        if (finished == true && resultAllowed) {
            finishWithRecommend()
        }
    }

    private fun onDialogConfirm() {
        binding.lottieScan.stop()
        // Set before the ad loads, so a later animation end or result-ad callback cannot open the
        // recommendation page.
        userConfirmed = true
        showFinishAd()
    }

    private fun updateProgress(animator: ValueAnimator) {
        // Cast to Int to match the Int endpoints passed in animateProgress; for example, 42 sets
        // the bar to 42 and the label to "42%".
        val value = animator.animatedValue as Int
        binding.scan.setProgress(value)
        binding.progressTv.text = "$value%"
    }

    private fun dismissStopDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        stopDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun loadPowerOptions() {
        resources.getStringArray(R.array.power_opt).forEach { textQueue.add(it) }
    }

    private fun finishWithRecommend() {
        dismissStopDialog()
        if (userConfirmed) return
        // Removing the observer keeps a later value change from calling this a second time.
        animationDone.removeObservers(this)
        NewRecommandActivity.start(
            this,
            resources.getString(R.string.power),
            resources.getString(R.string.power_tips),
            " ",
            null,
            CompleteOutRecommendType.POWER_SAVE,
            "",
            ""
        )
        // Starts the cooldown, so start() skips this screen for the next 30 minutes.
        recordCooldown()
        finish()
    }

    private fun showStopDialog() {
        // A new dialog is built on every back press and replaces the stored reference.
        stopDialog = StopConfirmDialog(this).apply {
            setSource("power")
            setConfirmListener { onDialogConfirm() }
            // When SystemInfo.u is false, the dialog is built but never shown.
            if (SystemInfo.u(this@PowerSavingActivity)) show()
        }
    }

    private fun startOptimization() {
        binding.llContent.visibility = View.GONE
        binding.rlScan.visibility = View.VISIBLE

        binding.lottieScan.start()
        animateProgress(0, 100)
        startTextTicker()
        loadResultAd()
    }

    private fun animateProgress(start: Int, end: Int) {
        // Four times the scan length; for example, a 2,500 ms scan gives a 10,000 ms run from 0 to
        // 100, which the finish check does not wait for.
        val duration = binding.lottieScan.duration * 4
        progressAnimator = AnimationHelper.createAnimator(start, end) { animator ->
            updateProgress(animator)
        }
        progressAnimator?.setDuration(duration)?.start()
    }

    private fun startTextTicker() {
        // Cancels any earlier ticker so that two timers never poll the same queue.
        countDownTimer?.cancel()
        countDownTimer = null
        val interval = TimeUnit.SECONDS.toMillis(2)
        // Ticks roughly every 2 s over 10 s, so only the first few tips in the queue are shown.
        countDownTimer = object : CountDownTimer(10000, interval) {
            override fun onTick(millisUntilFinished: Long) {
                val t = textQueue.poll()
                // poll returns null once the queue is empty, so the last tip stays on screen.
                if (!t.isNullOrEmpty()) {
                    binding.tvTips.text = "$t"
                }
            }

            override fun onFinish() {
            }
        }.start()
    }

    private fun showFinishAd() {
        AdManager.load(this, "save_power_finish_standalone") { finishIfAllowed() }
    }

    private fun loadResultAd() {
        AdManager.load(this, "save_power_finish_standalone") { markResultAllowed() }
    }

    private fun onOptimizeClick() {
        EventTracker.track("event_battery_optimization_click")
        // The event is tracked before the guard, so rejected repeat taps are still counted.
        if (!ClickGuard.isAllowed()) return
        startOptimization()
    }

    override fun onBackPressed() {
        // Back never closes the screen directly; it only opens the stop dialog.
        showStopDialog()
    }

    companion object {
        fun isCooldownOver(): Boolean {
            // A missing key reads as 0, so the first launch counts as past the cooldown.
            val lastCleanTime = PreferenceUtils.getLong("power_save_cd", 0L)
            // 30 × 60 × 1000 = 1,800,000 ms; the comparison is strict, so exactly 30 minutes later
            // is still within the cooldown.
            return (System.currentTimeMillis() - lastCleanTime) > 30 * 60 * 1000
        }

        fun start(context: Context, source: String) {
            // Within the cooldown, the recommendation page opens directly with the caller's
            // source, whereas finishWithRecommend passes an empty one.
            if (!isCooldownOver()) {
                NewRecommandActivity.start(
                    context,
                    context.resources.getString(R.string.power),
                    context.resources.getString(R.string.power_tips),
                    " ",
                    null,
                    CompleteOutRecommendType.POWER_SAVE,
                    "",
                    source
                )
                return
            }
            Intent(context, PowerSavingActivity::class.java).run {
                putExtra("source", source)
                context.startActivity(this)
            }
        }

        fun recordCooldown() {
            PreferenceUtils.putLong("power_save_cd", System.currentTimeMillis())
        }
    }
}
