/*
 * Runs the phone-boost screen in stages: a scan animation, a storage permission check, a boost
 * animation while the background apps named by BoostViewModel are killed on an IO coroutine, and a
 * completion animation that opens NewRecommandActivity's result page. The companion decides
 * whether to open this screen at all. It reads the time stored under key_mem_op_time, which
 * showFinishPage writes, and sends repeat visits within five minutes straight to the recommend
 * page. The scan hands off to the boost through startSignal and the lottie end listeners.
 * Permission results come back through onRequestPermissionsResult or, after a trip to system
 * settings, through onResume. finishRequested is set once the user confirms leaving, and it keeps
 * the result page from opening behind the exit ad.
 */
package com.talvitor.server.ctsquick.function.clean.accelerate

import analytics.EventTracker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.talvitor.server.ctsquick.App
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import com.talvitor.server.ctsquick.R
import ads.AdManager
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment
import com.talvitor.server.ctsquick.function.main.MainActivity
import com.talvitor.server.ctsquick.function.util.ProcessCleaner
import com.lbe.matrix.ActivityUtils
import app.toast.AnimatorUtils
import app.toast.NotificationAccessChecker
import app.util.PermissionHelpers
import com.talvitor.server.ctsquick.databinding.LbesecActivityAccelerateLayoutBinding
import app.permission.UsePermissionDialog
import app.permission.DeterrentDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import memory.MemoryInfoViewModel
import app.toast.AppSettings
import java.util.concurrent.TimeUnit

class AccelerateActivity :
    BaseActivity<BaseViewModel, LbesecActivityAccelerateLayoutBinding>() {

    companion object Helpers {


        private var lastAccelerateTime = 0L

        private val minInterval = TimeUnit.MINUTES.toMillis(5)
        /**
         * Measures the gap from the time saved by saveMemOpTime. With nothing saved, the default 0
         * makes the gap huge, so the first run is allowed. Example: saved at 1000000 ms and
         * checked at 1240000 ms gives 240000, which is not above 300000, so this returns false. If
         * the clock moves back, the gap is negative and the result stays false.
         */
        fun isCooldownExpired(): Boolean {
            val lastTime = AppSettings.getLong("key_mem_op_time", 0L)
            val current = System.currentTimeMillis()
            return (current - lastTime) > minInterval
        }

        /**
         * 记录加速成功的时间
         */
        fun recordAccelerateTime(ts: Long) {
            lastAccelerateTime = ts
        }

        /**
         * Entry point for callers. source and launchSplash go to whichever page opens, but percent
         * only reaches the boost screen.
         */
        fun launchOrRecommend(
            cxt: Context,
            source: String? = null,
            launchSplash: Boolean = false,
            percent: Int = 0
        ) {
            if (isCooldownExpired()) {
                launchActivity(cxt, source, launchSplash, percent)
            } else {
                NewRecommandActivity.launchPage(
                    cxt,
                    cxt.resources.getString(R.string.phone_accelerate),
                    cxt.resources.getString(R.string.memory_accalerate_antomatic_cpu_status),
                    " ",
                    recommendType = RecommendType.MEMORY_ACCELERATE,
                    logEvent = "event_accelerae_finish_page_show",
                    source = source,
                    closeLogEvent = "event_accelerae_finish_page_close",
                    launchSplash = launchSplash
                )
            }
        }


        fun launchActivity(
            context: Context,
            source: String?,
            launchSplash: Boolean,
            percent: Int
        ) {
            // initView reads these extra keys; "source" is also read when tracking page show and
            // in showFinishPage.
            val intent = Intent(context, AccelerateActivity::class.java)
            intent.putExtra("source", source)
            intent.putExtra("extra_launch_splash", launchSplash)
            intent.putExtra("keyPercent", percent)
            // NEW_TASK lets a non-Activity context, such as the application, start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)

        }

        /**
         * 保存最近一次内存操作的时间
         */
        fun saveMemOpTime() {
            // isCooldownExpired reads this value back. Among the code here it is written only when
            // the result page opens from showFinishPage, so an exit through the stop dialog starts
            // no cooldown.
            AppSettings.putLong("key_mem_op_time", System.currentTimeMillis())
        }


        /**
         * 计算有多少内存需要清除
         */
        fun formatFreedMemory(percent: Int): Array<String> {
            val totalBytes = getTotalMemory(App.getContext())
            return if (totalBytes == 0L) {
                // When total memory reads 0, a random size from 50 to 800 MB is shown; IntRange
                // includes both ends.
                arrayOf(IntRange(50, 800).random().toString(), "MB")
            } else {
                // The expression is evaluated left to right: a Long multiply, a truncating Long
                // halving, then Float math, giving percent/2 percent of total memory. Example:
                // 8589934592 bytes at 40 gives 343597383680, halved to 171798691840, divided by
                // 100 to about 1717986918 bytes.
                val avail = totalBytes * percent/2 * 1.0f / 100
                ProcessCleaner.formatSize(avail.toLong())
            }
        }


        /**
         * 获取总内存
         */
        fun getTotalMemory(context: Context): Long {
            val memInfo = ActivityManager.MemoryInfo()
            val mAmService =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            mAmService.getMemoryInfo(memInfo)
            // totalMem is in bytes, which is the unit formatFreedMemory and
            // ProcessCleaner.formatSize work in.
            return memInfo.totalMem
        }
    }

    private var boostViewModel: BoostViewModel? = null
    /**
     * A random value from 15 to 30 inclusive. Its distance from initialPercent is the percentage
     * shown on the result page, and it is also stored in ThorHomeFragment.accelerateData.
     */
    private  val targetPercent = IntRange(15, 30).random()
    private val randomSizeText = IntRange(50, 600).random().toString()

    /**
     * The scan lottie's end listener posts this value. LiveData delivers it to the initView
     * observer on the main thread, and only while the activity is at least started.
     */
    private var startSignal = MutableLiveData<Boolean>()
    private var finishSignal = MutableLiveData<Boolean>()

    private var launchedFromSplash: Boolean = false
    var initialPercent =0
    private var memoryText: String = ""
    /**
     * This list is replaced whole each time BoostViewModel publishes a non-empty list, and
     * killSelectedProcesses then walks it.
     */
    private var processNames = ArrayList<String>()
    /**
     * Set when the user is sent to system settings. recheckPermission clears it on the next
     * onResume, so that return is acted on only once.
     */
    private var permissionPending = false

    private var stopDialog: DeterrentDialog? = null
    override fun getBindLayout(): Int = R.layout.lbesec_activity_accelerate_layout
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    private val mBinding get() = binding

    private fun initViewModel() {
        boostViewModel = ViewModelProvider(this).get(BoostViewModel::class.java)
        // An empty list is ignored, so nothing is killed and the previous names stay.
        boostViewModel?.getPkgNames()?.observe(this){ names->
            if (names.isNotEmpty()){
                processNames.clear()
                processNames.addAll(names)
                killSelectedProcesses()
            }
        }
        boostViewModel?.resolveActiveBgApps()
    }

    private fun killSelectedProcesses() {
        // This scope is not tied to the activity's lifecycle, so the kills keep running even if
        // the screen finishes first.
        CoroutineScope(Dispatchers.IO).launch {
            processNames.forEach {name->
            ProcessCleaner.killBackgroundApp(this@AccelerateActivity,name)
            }

        }
    }

    override fun initView() {
        //从splash进入
        launchedFromSplash = intent.getBooleanExtra("extra_launch_splash", false)
        // Defaults to 0 when absent. It feeds the size shown here and the percentage on the result
        // page.
        initialPercent = intent.getIntExtra("keyPercent", 0)

        mBinding.ivBack.setOnClickListener {
            onBackPressed()
        }
        mBinding.tvTitle.setOnClickListener {
            onBackPressed()
        }

        // Both lines call formatFreedMemory. With zero total memory, each call draws its own
        // random size and only index 0 is used from the first.
        mBinding.tvSize.text = formatFreedMemory(initialPercent)[0]
        mBinding.tvUnit.text = formatFreedMemory(initialPercent)[1]
        mBinding.lottieScan.playAnimation()
        // Moves progressView from 0 to 100 over 5 s during the scan. tvPercent is hidden below, so
        // its text is not updated in this phase.
        startProgressAnimation(5000)
        mBinding.lottieScan.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                startSignal.postValue(true)
            }
        })
        initViewModel()

        startSignal.observe(this) {
            // Once the user has confirmed leaving, finishRequested stops the boost from starting.
            if (it && !finishRequested) {
                // Lottie's cancel also reports an end, which would post this signal again: cancel only a running scan.
                if (mBinding.lottieScan.isAnimating) mBinding.lottieScan.cancelAnimation()
                startOrRequestPermission()
            }
        }

        finishSignal.observe(this) {
            if (it && !finishRequested) {
                mBinding.lottieBoost.cancelAnimation()
                showCompleteState()
            }
        }

        setScanViewsVisible(true)
        setProgressViewsVisible(false)

        EventTracker.track("event_accelerae_page_show", "source", intent?.getStringExtra("source"))
        // Warms up the same placement that finishAfterAdRequest shows when the user leaves.
        AdManager.preloadAd(this, "onekey_boost_finish_standalone")
    }


    /**
     * Cleared again only by the ad callback in finishAfterAdRequest.
     */
    private var finishRequested = false      // 已请求关闭，阻止再展示完成页

    private var finishedAfterAd = false
    /**
     * Sets finishRequested before the ad, so scan or completion callbacks that fire while the ad
     * is up cannot open the result page. The callback finishes the screen, starting MainActivity
     * first when the flow began at splash.
     */
    private fun finishAfterAdRequest() {
        finishRequested = true
        AdManager.showAd(
            this,
            "onekey_boost_finish_standalone"
        ) {
            finishedAfterAd = true
            finishRequested = false
            if (launchedFromSplash) {
                MainActivity.Companion.start(this@AccelerateActivity)
            }
            finish()
        }

    }

    /**
     * recheckPermission runs first, so a return from system settings is handled on the same
     * resume. The finishedAfterAd branch repeats the close if the screen is resumed after the ad
     * callback has run.
     */
    override fun onResume() {
        super.onResume()
        recheckPermission()
        if (finishedAfterAd && ActivityUtils.isAlive(this)){
            if (launchedFromSplash) {
                MainActivity.Companion.start(this)
            }
            finish()
        }
    }

    /**
     * Each call adds another end listener to lottieComplete. When that animation ends, the run is
     * recorded and the result page opens.
     */
    private fun showCompleteState() {
        setProgressViewsVisible(false)
        mBinding.lottieComplete.visibility = View.VISIBLE
        mBinding.progressView.visibility = View.GONE
        mBinding.tvStatus.text = resources.getString(R.string.string_boosted)

        mBinding.lottieComplete.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                recordAccelerateTime(System.currentTimeMillis())
                // Adds one to a running count of completed boosts.
                AppSettings.putLong(
                    "count_memory_use",
                    AppSettings.getLong("count_memory_use", 0L) + 1
                )
                showFinishPage()
            }
        })
        mBinding.lottieComplete.playAnimation()
    }



    /**
     * Swaps the scan views for the progress views and resets progress to 0 before the 7 s
     * animation. MemoryInfoViewModel is created directly rather than through ViewModelProvider,
     * but its LiveData is observed with this activity as owner. Any non-null value becomes
     * memoryText, which appears at the bottom of the result page.
     */
    private fun startBoostAnimation() {
        setScanViewsVisible(false)
        setProgressViewsVisible(true)
        mBinding.progressView.setProgress(0)
        MemoryInfoViewModel().apply {
            getCleanedMemory().observe(
                this@AccelerateActivity,
                { togo ->
                    if (togo != null) {
                        memoryText = togo.toString()
                    }
                },
            )
            startScan(this@AccelerateActivity)
        }
        mBinding.lottieBoost.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The boost lottie's end, not the progress animator, moves the screen to the
                // completion stage.
                showCompleteState()
            }
        })
        mBinding.lottieBoost.playAnimation()
        startProgressAnimation(7000)
        mBinding.tvStatus.text = resources.getString(R.string.boosting)
    }

    private fun showFinishPage() {
        // Stops the result page from opening once the user has chosen to leave through the stop
        // dialog.
        if (finishRequested) return
        // Example: targetPercent 22 and initialPercent 40 give 18%; with initialPercent 0 the
        // shown value is simply targetPercent.
        val boost = Math.abs(targetPercent - initialPercent)
        NewRecommandActivity.launchPageWithHeader(
            this,
            resources.getString(R.string.phone_accelerate),
            resources.getString(R.string.already_save_app_report, "$boost%"),
            "",
            describe2 = "",
            describeFocus2 = "",
            describeBottom = if (memoryText.isNotEmpty()) getString(R.string.memory_empty) +memoryText else "",
            recommendType = RecommendType.MEMORY_ACCELERATE,
            logEvent = "event_accelerae_finish_page_show",
            source = intent.getStringExtra("source"),
            closeLogEvent = "event_accelerae_finish_page_close",
            launchSplash = launchedFromSplash
        )
        ThorHomeFragment.accelerateData = targetPercent
        // Starts the five-minute cooldown that launchOrRecommend checks.
        saveMemOpTime()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopDialog?.dismiss()
    }

    @Suppress("DEPRECATION")
    private fun startOrRequestPermission() {
        // With the permission, the boost starts at once; without it, the authority dialog decides
        // the next step.
        if (NotificationAccessChecker.hasStoragePermission()) {
            startBoostAnimation()
        } else {
            showAuthorityDialog()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is checked again instead of reading grantResults, and no request code is
        // filtered. A denial skips the boost and goes straight to the result page.
        if (NotificationAccessChecker.hasStoragePermission()) {
            startBoostAnimation()
        } else {
            showFinishPage()
        }
    }

    /**
     * Runs from onResume. It does anything only after the user was sent to system settings from
     * showAuthorityDialog.
     */
    private fun recheckPermission() {
        if (permissionPending) {
            permissionPending = false
            if (NotificationAccessChecker.hasStoragePermission()) {
                startBoostAnimation()
            } else {
                showFinishPage()
            }
        }
    }

    /**
     * super is not called, so back and the two title views never close the screen directly; only
     * confirming the stop dialog does.
     */
    override fun onBackPressed() {
        showStopDialog()
    }

    /**
     * A new dialog is built on each press and kept in stopDialog so onDestroy can dismiss it. It
     * is shown only while the activity is alive.
     */
    private fun showStopDialog() {
        stopDialog = DeterrentDialog(this).apply {
            setSource("accelerate")
            setOnConfirmListener {
                finishAfterAdRequest()
            }
        }
        stopDialog?.takeIf { ActivityUtils.isAlive(this) }?.show()
    }

    /**
     * needsStorageSettings chooses the route. One route goes to system settings, with
     * permissionPending picked up in onResume. The other makes a runtime request with code 1,
     * answered in onRequestPermissionsResult. Closing the dialog goes straight to the result page
     * without a boost.
     */
    private fun showAuthorityDialog() {
        UsePermissionDialog(this).apply {
            updatePermissionText(2)
            val openSettings = NotificationAccessChecker.needsStorageSettings(this@AccelerateActivity)
            setUpActionText(openSettings)
            setCloseClickListener {
                dismiss()
                showFinishPage()
            }
            setUpClickListener {
                EventTracker.track("authority_dialog_confirm")
                if (openSettings) {
                    NotificationAccessChecker.openAccessSettings(this@AccelerateActivity)
                    permissionPending = true
                } else {
                    PermissionHelpers.requestStoragePermission(this@AccelerateActivity, 1)
                }
                dismiss()
            }
        }.show()
    }

    private fun setScanViewsVisible(visible: Boolean) {
        if (visible) {
            mBinding.tvSize.visibility = View.VISIBLE
            mBinding.tvUnit.visibility = View.VISIBLE
            mBinding.lottieScan.visibility = View.VISIBLE
        } else {
            mBinding.tvSize.visibility = View.INVISIBLE
            mBinding.tvUnit.visibility = View.INVISIBLE
            mBinding.lottieScan.visibility = View.INVISIBLE
        }
    }

    private fun setProgressViewsVisible(visible: Boolean) {
        if (visible) {
            mBinding.ivBoostBg.visibility = View.VISIBLE
            mBinding.lottieBoost.visibility = View.VISIBLE
            mBinding.tvPercent.visibility = View.VISIBLE
        } else {
            mBinding.ivBoostBg.visibility = View.GONE
            mBinding.lottieBoost.visibility = View.GONE
            mBinding.tvPercent.visibility = View.GONE
        }
    }

    /**
     * A null animator from createIntAnimator means no progress runs. tvPercent text changes only
     * while the boost-stage views are visible.
     */
    private fun startProgressAnimation(duration: Long) {
        AnimatorUtils.createIntAnimator(0, 100, { animator ->
            val value = animator.animatedValue as Int
            mBinding.progressView.setProgress(value)
            if (mBinding.tvPercent.visibility == View.VISIBLE) {
                mBinding.tvPercent.text = "$value%"
            }
        })?.setDuration(duration)?.start()
    }
}
