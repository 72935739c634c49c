/*
 * Runs a battery-saving screen that shows a random figure and, on tap, plays two animations one
 * after the other, fills a progress bar and cycles status texts while an ad is shown. The run
 * completes only once the second animation has ended and the ad callback has fired. It then opens
 * the recommendation page, stores the cooldown timestamp and finishes. Pressing back opens a
 * deterrent dialog, and confirming it marks the run interrupted, shows an ad and finishes without
 * completing. The companion's launch checks the stored timestamp and goes straight to the
 * recommendation page while the cooldown is still running.
 */
package com.talvitor.server.ctsquick.function.power

import ads.AdManager
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import app.toast.ClickFilter
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityFragmentContainerBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import app.permission.DeterrentDialog
import analytics.EventTracker
import app.toast.AnimatorUtils
import app.toast.AppSettings
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class PowerSavingActivity : BaseActivity<BaseViewModel, LbesecActivityFragmentContainerBinding>() {

    /**
     * Completion needs both this flag and mAdDone. The observer covers the ad finishing first, and
     * the ad callback or onResume covers the animation finishing first.
     */
    private val mTaskDone = MutableLiveData<Boolean>(false)
    /**
     * A random integer from 10 to 30 inclusive, picked once per activity instance and shown in
     * tipValue.
     */
    private val mRange = (10..30).random().toString()
    /**
     * Holds the status texts as a queue, and each timer tick removes the head, so every text is
     * shown at most once and the last one stays once the queue is empty.
     */
    private val mOptStr = LinkedList<String>()

    private var mAdDone = false
    /**
     * Set when the user confirms leaving; launchComplete then only dismisses the dialog, so no
     * recommendation page opens and no cooldown is recorded.
     */
    private var mInterrupted = false

    private var timer: CountDownTimer? = null
    private var progressAnimator: ValueAnimator? = null

    private var exitDialog: DeterrentDialog? = null

    private fun dismissDialog() {
        exitDialog?.run {
            if (isShowing) dismiss()
        }
    }

    override fun initView() {
        binding.icBack.setOnClickListener { onBackPressed() }
        binding.funcTitle.setOnClickListener { onBackPressed() }

        initAnimTexts()

        binding.tipValue.text = mRange
        binding.toSavePower.setOnClickListener {
            EventTracker.track("event_battery_optimization_click")
            // The click is tracked before the double-click filter, so ignored repeat taps are
            // still counted.
            if (ClickFilter.getInstance().isDoubleClick(null)) return@setOnClickListener
            showOpting()
        }

        mTaskDone.observe(this) {
            if (it && mAdDone) {
                launchComplete()
            }
        }

        binding.savePAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                binding.savePAnim.isInvisible = true
                binding.saveFAnim.isVisible = true
                binding.saveFAnim.playAnimation()
            }
        })

        binding.saveFAnim.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Reaching here is the animation half of completion; the observer acts on it only
                // if the ad has already finished.
                mTaskDone.postValue(true)
            }
        })
        AdManager.preloadAd(this, "save_power_finish_standalone")

        EventTracker.track("event_battery_optimization_page_show")
    }

    private fun initAnimTexts() {
        resources.getStringArray(R.array.power_opt)
            .forEach { mOptStr.add(it) }
    }

    private fun showOpting() {
        binding.psShowRoot.isVisible = false
        binding.psSaveRoot.isVisible = true

        binding.savePAnim.playAnimation()

        startProgress()
        startTimer()

        showDelayAd()
    }

    private fun startTimer() {
        timer?.cancel()
        timer = null
        // Ticks roughly every two seconds over ten seconds, so only the first few entries of the
        // string array are ever shown.
        timer = object : CountDownTimer(TEXT_ANIM_TIME, TimeUnit.SECONDS.toMillis(2L)) {
            override fun onTick(millisUntilFinished: Long) {
                mOptStr.poll()?.run {
                    if (isNotEmpty()) binding.optTexts.text = this
                }
            }

            override fun onFinish() {
            }

        }.apply {
            start()
        }
    }

    private fun startProgress() {
        // The bar runs four times as long as the first animation, e.g. 2000 ms gives 8000 ms;
        // completion does not wait for the bar.
        val d = binding.savePAnim.duration * 4
        progressAnimator = AnimatorUtils.createIntAnimator(0, 100) {
            val value = it.animatedValue as Int
            binding.poptProgress.progress = value
            binding.optPercent.text = "$value%"
        }
        progressAnimator?.setDuration(d)?.start()
    }

    private fun showDelayAd() {
        AdManager.showAd(
            this,
            "save_power_finish_standalone"
        ) {
            // This is the ad half of completion; if the second animation has not ended yet, the
            // observer or onResume finishes the job later.
            mAdDone = true
            if (mTaskDone.value == true) launchComplete()
        }
    }

    override fun onBackPressed() {
        showDeterrentDialog()
    }

    private fun showDeterrentDialog() {
        // Each back press builds a new dialog and overwrites the reference that dismissDialog
        // uses.
        exitDialog = DeterrentDialog(this).also {
            it.setSource("power")
            it.setOnConfirmListener {
                // Only the first animation is cancelled; if the second is already playing it can
                // still set mTaskDone, and mInterrupted keeps launchComplete from navigating.
                binding.savePAnim.cancelAnimation()
                mInterrupted = true
                loadInterruptAd()
            }
        }
        if (ActivityUtils.isAlive(this)) {
            exitDialog?.show()
        }
    }

    private fun loadInterruptAd() {
        AdManager.showAd(
            this,
            "save_power_finish_standalone"
        ) { if (ActivityUtils.isAlive(this)) finish() }
    }

    private fun launchComplete() {
        dismissDialog()
        if (mInterrupted) {
            return
        }
        // Removing the observer stops any later mTaskDone update from opening the page again.
        mTaskDone.removeObservers(this)
        NewRecommandActivity.launchPage(
            this,
            resources.getString(R.string.recommandmain_save_power_title),
            resources.getString(R.string.last_battery_save_title),
            " ",
            null,
            RecommendType.POWER_SAVE,
            "",
            "",
            null,
            false
        )

        // The cooldown is recorded only after a run that finished normally, not after an
        // interrupted one.
        markCooldownStart()

        finish()
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_activity_fragment_container
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the progress and timer callbacks from touching views after the
        // activity is destroyed.
        progressAnimator?.cancel()
        timer?.cancel()
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // The ad callback completes at once if the animation has ended. If the animation ended
        // while the ad was on screen, completion happens here when the activity returns.
        if (mAdDone) {
            if (mTaskDone.value == true) launchComplete()
        }
    }

    companion object {
        const val TAG = "PowerSavingActivity"
        /**
         * 1,800,000 ms, which is 30 minutes.
         */
        private const val CD_TIME = 1800000
        private const val TEXT_ANIM_TIME = 10000L
        private const val POWER_SAVE_CD = "power_save_cd"

        /**
         * The source extra goes to this activity when the cooldown is over, and is otherwise
         * passed straight to the recommendation page.
         */
        fun launch(context: Context, source: String) {
            if (isCooldownOver()) {
                Intent(context, PowerSavingActivity::class.java).apply {
                    putExtra("source", source)
                    context.startActivity(this)
                }
            } else {
                NewRecommandActivity.launchPage(
                    context,
                    context.resources.getString(R.string.recommandmain_save_power_title),
                    context.resources.getString(R.string.last_battery_save_title),
                    " ",
                    null,
                    RecommendType.POWER_SAVE,
                    "",
                    source,
                    null,
                    false
                )
            }
        }

        // Power saving may run again only once the cooldown since the last run has passed.
        fun isCooldownOver(): Boolean {
            val power = AppSettings.getLong(POWER_SAVE_CD, 0L)
            // With no stored value the default 0 makes the difference huge, so the first run is
            // allowed; 20 minutes after a run the difference is 1,200,000, which is not above
            // 1,800,000, so the method returns false.
            return System.currentTimeMillis() - power > CD_TIME
        }

        fun markCooldownStart() {
            // Stores the current time, which isCooldownOver compares against.
            AppSettings.putLong(POWER_SAVE_CD, System.currentTimeMillis())
        }
    }
}
