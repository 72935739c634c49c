package com.talvitor.server.ctsquick.function.memory

import adapter.AppListAdapter
import analytics.EventParams
import analytics.EventTracker
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.lbe.matrix.SystemInfo
import com.torsavio.library.common.utils.ClickUtils
import com.torsavio.library.common.utils.PermissionChecker
import com.torsavio.library.common.utils.PreferenceUtils
import com.torsavio.library.function.memory.MemoryAccelerateViewModel
import databinding.MemoryAccelerateBinding
import dialog.AccelerateDialog
import dialog.StopConfirmDialog
import ui.AnimationController
import java.util.concurrent.TimeUnit

/**
 * Lists running apps and asks for usage-access permission when it is missing. It runs the
 * acceleration and asks for confirmation before stopping on back.
 */
open class MemoryAccelerateActivity :
    BaseActivity<MemoryAccelerateViewModel, MemoryAccelerateBinding>() {
    private var adapter: AppListAdapter? = null
    private var accelerateDialog: AccelerateDialog? = null

    override fun getLayoutId() = R.layout.activity_memory_accelerate

    override fun getViewModelClass() = MemoryAccelerateViewModel::class.java

    override fun setupContent() {
        setupViews()
        observeViewModel()
        reportPageShow()
        // This is preloaded so finishWithAd has it ready when the user exits early.
        AdManager.preloadAd(this, "super_boost_finish_standalone")
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
        adapter = null
        // Dismissed here so the stop dialog does not outlive the activity.
        stopConfirmDialog?.dismiss()
    }

    /**
     * The check runs on every start, so returning from the usage access settings reloads the app
     * list once permission is granted.
     */
    override fun onStart() {
        super.onStart()
        checkPermissionAndShowDialog()
    }

    /**
     * Returns true only when usage-stats permission is held, and in that case it also reloads the
     * running-app list.
     */
    private fun checkPermissionAndShowDialog(): Boolean {
        if (PermissionChecker.hasUsageStatsPermission(this)) {
            viewModel.loadRunningApps()
            return true
        } else {
            // The dialog is built once and reused. The isShowing check keeps repeated onStart
            // calls from showing or logging it twice.
            if (accelerateDialog == null) {
                accelerateDialog = AccelerateDialog(this).also {
                    it.setOnConfirmListener {
                        EventTracker.onEvent("event_powerful_acceleration_dialog_click")
                        val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        accelerateDialog?.dismiss()
                    }
                }
            }
            if (accelerateDialog?.isShowing() == false) {
                EventTracker.onEvent("event_powerful_acceleration_dialog_show")
                accelerateDialog?.show()
            }
            return false
        }
    }

    private fun setupViews() {
        updateCountText(0)
        adapter = AppListAdapter(this) //应用列表RecyclerView设置
        binding.rvApps.layoutManager = GridLayoutManager(this, 4)
        binding.rvApps.adapter = adapter
        binding.btnAccelerate.setOnClickListener {
            // Taps that ClickUtils rejects are ignored, so the acceleration is not started twice.
            if (!ClickUtils.isValidClick()) {
                return@setOnClickListener
            }
            // Permission is checked again on tap, which also reloads the app list before starting.
            if (!checkPermissionAndShowDialog()) {
                return@setOnClickListener
            }
            startAcceleration()
        }
        binding.layoutScan.visibility = View.VISIBLE
        binding.layoutAccelerate.visibility = View.INVISIBLE
    }

    private var stopConfirmDialog: AnimationController? = null
    /**
     * Acceleration pauses before asking. Continue resumes it and Exit leaves through the finish
     * ad. If SystemInfo.u returns false, it stays paused and no dialog appears.
     */
    private fun showStopConfirm() {
        viewModel.pauseAccelerate()
        stopConfirmDialog =
            StopConfirmDialog(this).apply {
                setOnExitListener {
                    finishWithAd()
                }
                setOnContinueListener {
                    viewModel.resumeAccelerate()
                }
                if (SystemInfo.u(this@MemoryAccelerateActivity)) {
                    show()
                }
            }
    }

    /**
     * Back never finishes directly, because super is not called and every press goes through the
     * stop confirmation.
     */
    override fun onBackPressed() {
        showStopConfirm()
    }

    private fun observeViewModel() {
        viewModel.getAppList().observe(this) { adapter?.setData(it) }
        viewModel.getAppCountData().observe(this) { onCountChanged(it) }
        viewModel.getAccelerateFinished().observe(this) { showFinishPage(it) }
    }

    fun reportPageShow() {
        EventTracker.onEventWithJson(
            "event_powerful_acceleration_page_show",
            EventParams()
                .put("source", intent.getStringExtra("source"))
                .build()
        )
    }

    private fun onCountChanged(count: Int) {
        updateCountText(count)
    }

    private fun showFinishPage(accelerateSuccess: Boolean) {
        NewRecommandActivity.launch(
            this,
            getString(R.string.complete_title_speeded_up),
            getString(R.string.complete_type_card), "", "",
            CompleteOutRecommendType.MEMORY_ACCELERATE,
            "event_powerful_acceleration_finish_page_show",
            intent.getStringExtra("source"),
            "event_powerful_acceleration_finish_page_close"
        )
        PreferenceUtils.putLong("pre_memory_accelerate_time", System.currentTimeMillis())
        PreferenceUtils.putLong("pre_memory_accelerate_count", viewModel.getAppCount())
        finish()
    }

    private fun updateCountText(count: Int) {
        val countStr = "$count"
        // The size span covers the first countStr.length characters, for example two for 12, so it
        // matches the count only if the string begins with it.
        val styledStr = SpannableString(resources.getString(2114978745, countStr))
        val sizeSpan = AbsoluteSizeSpan(SystemInfo.b(this, 34))
        styledStr.setSpan(sizeSpan, 0, countStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.tvCount.text = styledStr
        binding.tvAccelerateCount.text = styledStr
    }

    private fun startAcceleration() {
        EventTracker.onEvent("event_powerful_acceleration_page_click")
        binding.layoutScan.visibility = View.INVISIBLE
        binding.layoutAccelerate.visibility = View.VISIBLE
        binding.lottieAccelerate.playAnimation()
        viewModel.startAccelerate()
    }

    private fun finishWithAd() {
        // The activity stays open until AdManager invokes the Runnable.
        AdManager.showAd(this, "super_boost_finish_standalone", Runnable {
            finish()
        })
    }

    companion object {
        /**
         * One hour, 3,600,000 ms.
         */
        var scanIntervalMillis = TimeUnit.HOURS.toMillis(1)
    }
}
