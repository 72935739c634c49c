/*
 * Runs a timed, animated optimization screen whose score rises from a value passed in the launch
 * intent to a random final value between 80 and 98. initView reads the extras, fills four item
 * rows with randomly chosen texts and starts the animation view; progressListener pauses that view
 * and unlocks the optimize button once its progress passes the starting score. A tap on the button
 * or on the animation view calls startScanning, which starts two six-second processes: a countdown
 * that shows the items' result state, and a score animation whose end posts to completeLiveData.
 * The observer records the completion time and, one second later, opens the recommendation page
 * and finishes the activity. A back press shows a dialog; confirming it sets confirmedExit, which
 * blocks that later navigation, and shows an ad through AdManager before finishing.
 */
package com.talvitor.server.ctsquick.function.phonemanager

import analytics.EventTracker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import com.torsavio.library.common.base.BaseActivity
import com.talvitor.server.ctsquick.R
import ads.AdManager
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment
import app.toast.ClickFilter
import com.lbe.matrix.ActivityUtils
import app.toast.AppSettings
import com.talvitor.server.ctsquick.databinding.LbesecActivityPhoneManagerBinding
import app.permission.DeterrentDialog
import java.util.concurrent.TimeUnit
import com.torsavio.library.function.phonemanager.PhoneManagerViewModel

open class PhoneManagerActivity : BaseActivity<PhoneManagerViewModel, LbesecActivityPhoneManagerBinding>() {

    /**
     * Set from the "source" extra in initView, defaulting to "home", and used here only for the
     * page-show event.
     */
    lateinit var source: String
    /**
     * The starting score from the "key_score" extra, or 0 if that extra is absent. It is the start
     * value of the score animation, and divided by 100 it is the threshold for unlocking the
     * button.
     */
    private var score = 0
    private var dialog: DeterrentDialog? = null
    /**
     * Kept so onDestroy can cancel it; otherwise onFinish could update the views of a destroyed
     * activity.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set when the exit dialog is confirmed. navigateToResult checks it, so a scan that ends while
     * the exit ad is running does not open the result page.
     */
    private var confirmedExit: Boolean = false
    /**
     * Starts as false, and only the end of the score animation sets it to true. postValue delivers
     * the value on the main thread to the observer in initView, which receives updates only while
     * the activity is at least started.
     */
    private val completeLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    // 生成本次会话的随机最终分
    private val finalScore = (80..98).random()

    /**
     * Example: a key_score of 40 gives a threshold of 0.4, so the first frame past 40% of the
     * animation pauses it and makes the button and the animation view tappable. With a score of 0,
     * any frame with a fraction above 0 unlocks them. Later frames repeat the same calls for as
     * long as the listener stays attached.
     */
    private val progressListener = ValueAnimator.AnimatorUpdateListener { animator ->
        val threshold = score.toFloat() / 100f
        if (animator.animatedFraction > threshold) {  // 动画进度超过初始分后解锁按钮
            binding.animationView.pauseAnimation()
            binding.btnOptimize.isEnabled = true
            (binding.animationView as ImageView).isClickable = true
        }
    }

    /**
     * Every back press goes through the exit dialog instead of finishing directly, and that
     * includes the back-icon and title taps wired up in initView.
     */
    override fun onBackPressed() {
        showStopDialog()
    }

    private fun showStopDialog() {
        // Each back press builds a new dialog and overwrites the dialog field, so dismissDialog
        // can only reach the most recent one.
        val stopDialog = DeterrentDialog(this).also {
            dialog = it
        }

        stopDialog.setSource("phone_manager")
        stopDialog.setOnConfirmListener {
            confirmedExit = true
            if (ActivityUtils.isAlive(this)) {
                showAdThenExit()
            }
        }
        // The dialog is shown only when ActivityUtils.isAlive is true. Otherwise back press does nothing.
        if (ActivityUtils.isAlive(this)) {
            stopDialog.show()
        }
    }

    /**
     * Each of these values sets how many texts setExpandTexts picks for one row. Each is drawn
     * once per activity instance, and both ends of the range are included.
     */
    private val firstItemValue  = (3..6).random() // 立即提升
    private val secondItemValue = (1..3).random() // 性能加速
    private val thirdItemValue  = (2..5).random() // 自动优化
    private val fourthItemValue = (1..4).random() // 优化路径

    /**
     * Order matters here: the items are reset, disabled and handed to the countdown before the
     * score animation starts. Both controls are locked, so a scan can't be started again while the
     * score is animating. Since the countdown and the animation both last six seconds, the items'
     * result state and the final score appear at about the same time.
     */
    private fun startScanning() {
        stopItemAnimations()
        disableItems()
        stopAllAndCountdown()
        binding.btnOptimize.isEnabled = false
        (binding.animationView as ImageView).isClickable = false
        binding.tvStatus.text = getResources().getString(R.string.phone_guard_acc_text)
        startScoreAnimation()
    }

    private fun stopItemAnimations() {
        binding.itemUpgrade.showDefaultState()
        binding.itemAutoOptimize.showDefaultState()
        binding.itemSpeed.showDefaultState()
        binding.itemPath.showDefaultState()
    }

    private fun disableItems() {
        binding.itemUpgrade.isEnabled = false
        binding.itemAutoOptimize.isEnabled = false
        binding.itemSpeed.isEnabled = false
        binding.itemPath.isEnabled = false
    }

    /**
     * Calls hideDefaultState on all four items, then starts the countdown; when it finishes,
     * showScanResult calls showDefaultState on them again.
     */
    private fun stopAllAndCountdown() {
        binding.itemUpgrade.hideDefaultState()
        binding.itemAutoOptimize.hideDefaultState()
        binding.itemSpeed.hideDefaultState()
        binding.itemPath.hideDefaultState()
        startCountdown()
    }

    private fun startScoreAnimation() {
        // Detaches progressListener first; otherwise, as setProgress moves the view past the
        // threshold, that listener would pause it and re-enable the button during the scan.
        binding.animationView.removeUpdateListener(progressListener)
        // Counts from the starting score to finalScore over 6,000 ms, for example from 40 to 91.
        // Each frame writes the value to tvScore and sets the progress to value/100 (91 becomes
        // 0.91). If key_score is above finalScore, it counts down instead.
        ValueAnimator.ofInt(score, finalScore).apply {
            duration = 6_000
        }.apply {
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                binding.tvScore.text = value.toString()
                binding.animationView.setProgress(value / 100f)
            }
        }.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Sets the text to finalScore whatever value the last frame showed, then
                    // signals completion through completeLiveData.
                    binding.tvScore.text = finalScore.toString()
                    completeLiveData.postValue(true)
                }
            })
        }.start()
    }

    private fun startCountdown() {
        // Runs for six seconds with one-second ticks; onTick does nothing, and only onFinish has
        // an effect.
        countDownTimer = object :
            CountDownTimer(TimeUnit.SECONDS.toMillis(6), TimeUnit.SECONDS.toMillis(1)) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                showScanResult()
            }
        }
        countDownTimer?.start()
    }

    private fun showScanResult() {
        binding.tvStatus.text = getResources().getString(R.string.phone_guard_complete_text)
        binding.itemUpgrade.showDefaultState()
        binding.itemAutoOptimize.showDefaultState()
        binding.itemSpeed.showDefaultState()
        binding.itemPath.showDefaultState()
    }

    override fun getViewModelClass(): Class<PhoneManagerViewModel> {
        return PhoneManagerViewModel::class.java
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_activity_phone_manager
    }

    override fun initView() {
        source = intent.getStringExtra("source") ?: "home"
        EventTracker.track("event_phone_butler_page_show", "source", source)


        score = intent.getIntExtra("key_score", 0)
        binding.tvScore.text = score.toString()
        binding.tvTitle.text = PhoneManagerViewModel.getTitle()
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.tvTitle.setOnClickListener { onBackPressed() }


        // Both controls start locked, and progressListener unlocks them once the intro animation
        // passes the starting score.
        binding.btnOptimize.isEnabled = false
        (binding.animationView as ImageView).isClickable = false
        (binding.btnOptimize as Button).setOnClickListener {
            // Both controls share ClickFilter, so a quick double tap cannot start a second scan.
            if (ClickFilter.getInstance().isDoubleClick(null))return@setOnClickListener
            startScanning()
        }
        (binding.animationView as ImageView).setOnClickListener {
            if (ClickFilter.getInstance().isDoubleClick(null))return@setOnClickListener
            startScanning()
        }


        setExpandTexts()
        // On a true value, this stores the completion time under LAST_COMPLETE_TIME_KEY, where
        // getLastCompleteTime can read it, then waits one second before calling navigateToResult.
        // The initial false value does nothing.
        completeLiveData.observe(this) { complete ->
            if (complete) {
                binding.tvScore.text = finalScore.toString()
                AppSettings.putLong(LAST_COMPLETE_TIME_KEY, System.currentTimeMillis())
                binding.tvScore.postDelayed({ navigateToResult() }, 1000L)
            }
        }
        // progressListener is attached before the delayed playAnimation call, so it sees the
        // animation's first frames.
        startWaveAnimation()


        (binding.btnOptimize as Button).postDelayed({
            // The intro animation starts 500 ms after initView, once this posted block runs.
            binding.animationView.playAnimation()
        }, 500)

        // Preloads the same placement that showAdThenExit later shows.
        AdManager.preloadAd(this, PREF_FINISH_PLACEMENT)
    }

    /**
     * Set the expand texts for the item views.
     */
    private fun setExpandTexts() {
        // 第一行：立即提升 → firstItemValue
        binding.itemUpgrade.setExpandTx(
            getRandomTexts(
                this,
                R.array.phone_guard_immediate_upgrade,
                firstItemValue
            )
        )
        // 第二行：性能加速 → secondItemValue
        binding.itemSpeed.setExpandTx(
            getRandomTexts(
                this,
                R.array.phone_guard_performance_speed,
                secondItemValue
            )
        )
        // 第三行：自动优化 → thirdItemValue
        binding.itemAutoOptimize.setExpandTx(
            getRandomTexts(
                this,
                R.array.phone_guard_auto_optimize,
                thirdItemValue
            )
        )
        // 第四行：优化路径 → fourthItemValue
        binding.itemPath.setExpandTx(
            getRandomTexts(
                this,
                R.array.phone_guard_optimize_path,
                fourthItemValue
            )
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the exit dialog if it is still showing and cancels the countdown, so neither
        // outlives the activity.
        dismissDialog()
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun dismissDialog() {
        if (dialog?.isShowing() == true) {
            dialog?.dismiss()
        }
    }


    private fun showAdThenExit() {
        // finish runs inside the callback handed to AdManager rather than being called directly
        // here.
        AdManager.showAd(this, PREF_FINISH_PLACEMENT) {
            finish()
        }
    }

    private fun startWaveAnimation() {
        binding.animationView.setSpeed(0.8f)
        binding.animationView.addAnimatorUpdateListener(progressListener)
    }

    /**
     * Reached through the delayed post after completion. confirmedExit stops it if the user has
     * already chosen to leave through the dialog.
     */
    private fun navigateToResult() {
        // 1. 关闭退出弹窗
        dismissDialog()

        // 2. 如果用户确认过退出，则不再跳转
        if (confirmedExit) return

        // 3. 准备完成页展示的内容
        val model = PhoneManagerViewModel
        val titleText    = model.getTitle()
        val subtitleText = finalScore.toString()
        val buttonText   = getResources().getString(R.string.common_ok)
        val scene = RecommendType.PHONE_MANAGER

        // 4. 打开完成推荐页
        NewRecommandActivity.launchPage(
            cxt = this,
            title = titleText,
            describe = " ",
            describeFocus = subtitleText,
            recommendType = scene,
            logEvent = "event_phone_butler_finish_page_show",
            source = "home",
            closeLogEvent = "event_phone_butler_finish_page_close"
        )

        // 5. 把最终分数交给首页
        ThorHomeFragment.source = finalScore

        // Called after the result page is launched and the score is handed to the home fragment,
        // just before this activity finishes.
        model.onOptimizeComplete()

        // 6. 关闭当前页面
        finish()
    }

    companion object {
        /** PREF：上次完成扫描时间的 Key */
        private const val LAST_COMPLETE_TIME_KEY = "phone_manager_last_complete_time"
        private const val PREF_FINISH_PLACEMENT = "phone_guardian_finish_standalone"

        /**
         * 从指定的字符串数组资源中随机选择 [count] 条文字。
         *
         * @param context 上下文 Context，用于访问资源
         * @param arrayRes 字符串数组资源 ID
         * @param count 要随机选择的文本数量
         * @return 拼接后的字符串，多条之间以换行符 "\n" 分隔
         */
        fun getRandomTexts(context: Context, arrayRes: Int, count: Int): String {
            val items = context.resources.getStringArray(arrayRes).asList()
            // Shuffles the whole array and keeps the first count entries, so no array position is
            // picked twice; a count larger than the array returns every entry. Example: five
            // entries with count 3 give three of them in random order, joined by two newlines.
            return items.shuffled().take(count).withIndex().joinToString("\n") { (i, v) -> v }
        }

        fun getLastCompleteTime(): Long {
            // Returns 0 until a scan has completed and stored a time.
            return AppSettings.getLong(LAST_COMPLETE_TIME_KEY, 0L)
        }


        /**
         * This is the guarded entry point; start2 launches the screen without the ClickFilter
         * check.
         */
        fun startIfAllowed(context: Context, source: String, score: Int) {
            // When isDoubleClick is true, nothing is launched.
            val s = ClickFilter.getInstance()
            if (s.isDoubleClick(null)) return

            start2(context, source, score)
        }

        fun start2(context: Context, source: String, score: Int) {
            val intent = Intent(context, PhoneManagerActivity::class.java)
            intent.putExtra("source", source)
            intent.putExtra("key_score", score)
            // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an activity,
            // such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
