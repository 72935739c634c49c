/*
 * Drives the memory boost screen. It needs usage-stats access: onStart checks it each time, loads
 * the app list when granted and otherwise shows a dialog that opens the system settings. LiveData
 * from the view model fills the app grid, updates the count text and, once cleaning completes,
 * opens the result page and finishes. The accelerate button switches from the scan layout to the
 * animation and starts the job. Back pauses the job behind a confirm dialog, whose Exit leaves
 * through the finish ad preloaded in initView.
 */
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
import com.torsavio.library.common.base.BaseActivity
import com.talvitor.server.ctsquick.R
import ads.AdManager
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.lbe.matrix.ActivityUtils
import app.toast.ClickFilter
import app.toast.NotificationAccessChecker
import app.toast.AppSettings
import com.torsavio.library.function.memory.MemoryAccelerateViewModel
import com.talvitor.server.ctsquick.databinding.LbesecActivityMemoryAccelerateBinding
import dialog.AccelerateDialog
import app.permission.DeterrentDialog
import java.util.concurrent.TimeUnit

open class MemoryAccelerateActivity :
    BaseActivity<MemoryAccelerateViewModel, LbesecActivityMemoryAccelerateBinding>() {
    /**
     * Cleared in onDestroy, so observers firing afterward reach a null adapter and do nothing.
     */
    private var adapter: AppListAdapter? = null
    /**
     * Built once on first need and reused, so repeated onStart calls do not stack dialogs.
     */
    private var accelerateDialog: AccelerateDialog? = null

    override fun getBindLayout() = R.layout.lbesec_activity_memory_accelerate

    override fun getViewModelClass() = MemoryAccelerateViewModel::class.java

    override fun initView() {
        setupViews()
        observeViewModel()
        reportPageShow()
        // Preloaded here so finishWithAd can show the ad on exit without waiting for a load.
        AdManager.preloadAd(this, "super_boost_finish_standalone")
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model releases its data before the views and dialogs are dropped.
        viewModel.releaseData()
        adapter = null
        // Dismissed here so the dialogs do not outlive the activity.
        stopConfirmDialog?.dismiss()
        accelerateDialog?.dismiss()
        accelerateDialog = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from the settings screen with access granted loads
        // the app list.
        checkPermissionAndShowDialog()
    }

    /**
     * Returns true after starting the load when access is granted; otherwise it shows the dialog
     * and returns false, which the button uses to stop.
     */
    private fun checkPermissionAndShowDialog(): Boolean {
        if (NotificationAccessChecker.hasUsageStatsPermission(this)) {
            viewModel.loadMemoryAppInfo()
            return true
        } else {
            if (accelerateDialog == null) {
                accelerateDialog = AccelerateDialog(this).also {
                    it.setOnConfirmListener {
                        EventTracker.track("event_powerful_acceleration_dialog_click")
                        val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
                        // The confirm listener dismisses the dialog after opening settings, so
                        // onStart can show it again if access is still missing.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        accelerateDialog?.dismiss()
                    }
                }
            }
            // Checked so that an onStart while the dialog is already up neither shows it twice nor
            // logs a second show event.
            if (accelerateDialog?.isShowing() == false) {
                EventTracker.track("event_powerful_acceleration_dialog_show")
                accelerateDialog?.show()
            }
            return false
        }
    }

    private fun setupViews() {
        // Starts at 0 until the count LiveData emits.
        updateCountText(0)
        adapter = AppListAdapter(this) //应用列表RecyclerView设置
        // Four icons per row.
        binding.rvApps.layoutManager = GridLayoutManager(this, 4)
        binding.rvApps.adapter = adapter
        binding.btnAccelerate.setOnClickListener {
            // Taps that ClickFilter rejects are ignored, so the acceleration is not started twice.
            if (ClickFilter.getInstance().isDoubleClick(null)) {
                return@setOnClickListener
            }
            // Without access the tap only brings up the dialog; the acceleration starts on a later
            // tap.
            if (!checkPermissionAndShowDialog()) {
                return@setOnClickListener
            }
            startAcceleration()
        }
        // The scan layout is shown first; startAcceleration swaps the two.
        binding.layoutScan.visibility = View.VISIBLE
        binding.layoutAccelerate.visibility = View.INVISIBLE
    }

    private var stopConfirmDialog: DeterrentDialog? = null
    /**
     * Acceleration pauses before asking. Continue resumes it and Exit leaves through the finish
     * ad. If ActivityUtils.isAlive returns false, it stays paused and no dialog appears.
     */
    private fun showStopConfirm() {
        viewModel.onPauseSpeedUpCleanJob()
        stopConfirmDialog =
            DeterrentDialog(this).apply {
                setOnConfirmListener {
                    finishWithAd()
                }
                setOnCancelListener {
                    viewModel.onResumeSpeedUpCleanJob()
                }
                if (ActivityUtils.isAlive(this@MemoryAccelerateActivity)) {
                    show()
                }
            }
    }

    override fun onBackPressed() {
        // super is not called, so back never closes the page directly; leaving goes through Exit
        // or the finish page.
        showStopConfirm()
    }

    private fun observeViewModel() {
        // Observers are tied to this activity's lifecycle and get updates only while it is
        // started.
        viewModel.getMemoryAppInfo().observe(this) { adapter?.setData(it) }
        viewModel.getMemoryAppCount().observe(this) { onCountChanged(it) }
        viewModel.getCleanCompleteAppState().observe(this) { showFinishPage(it) }
    }

    fun reportPageShow() {
        EventTracker.track(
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
        // Runs on each clean-complete emission. It opens the result page with the same source
        // extra, stores the time and cleaned app count, then finishes.
        NewRecommandActivity.launchPage(
            this,
            getString(R.string.complete_title_speeded_up),
            getString(R.string.complete_type_card), "", "",
            RecommendType.MEMORY_ACCELERATE,
            "event_powerful_acceleration_finish_page_show",
            intent.getStringExtra("source"),
            "event_powerful_acceleration_finish_page_close"
        )
        // Stored under these keys as epoch milliseconds and as a Long count, for readers outside
        // this class.
        AppSettings.putLong("pre_memory_accelerate_time", System.currentTimeMillis())
        AppSettings.putLong("pre_memory_accelerate_count", viewModel.getCleanAppCount().toLong())
        finish()
    }

    private fun updateCountText(count: Int) {
        val countStr = "$count"
        // The count is formatted into memory_accelerate_app_count and used for both text views.
        val styledStr = SpannableString(resources.getString(R.string.memory_accelerate_app_count, countStr))
        val sizeSpan = AbsoluteSizeSpan(ActivityUtils.dpToPx(this, 34))
        // The span styles characters 0 to countStr.length, so it covers the count only if the
        // resource string begins with it. For 12 it enlarges characters 0 and 1 to 34 dp.
        styledStr.setSpan(sizeSpan, 0, countStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        binding.tvCount.text = styledStr
        binding.tvAccelerateCount.text = styledStr
    }

    private fun startAcceleration() {
        EventTracker.track("event_powerful_acceleration_page_click")
        // INVISIBLE, rather than GONE, keeps the layout's space, so the views around it stay put
        // during the switch.
        binding.layoutScan.visibility = View.INVISIBLE
        binding.layoutAccelerate.visibility = View.VISIBLE
        binding.lottieAccelerate.playAnimation()
        viewModel.startSpeedUp()
    }

    private fun finishWithAd() {
        // finish runs in the callback, once the ad step is over, and not right after the call.
        AdManager.showAd(this, "super_boost_finish_standalone", Runnable {
            finish()
        })
    }

    companion object {
        /**
         * One hour, 3,600,000 ms; it is a var, so any code can change it.
         */
        var scanIntervalMillis = TimeUnit.HOURS.toMillis(1)
    }
}
