/*
 * Hosts the anti-virus flow. The companion checks the network and the last saved scan time, then
 * opens either this screen or the recommendation page. Once open, the activity swaps fragments
 * into R.id.cp_content and passes each one the launch source and splash flag through its
 * arguments. Back presses and the back label both open the deterrent dialog. Confirming it tracks
 * a close event and shows the standalone ad, whose callback finishes the activity, starting
 * MainActivity first when launched from splash.
 */
package com.talvitor.server.ctsquick.function.antivirus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import dialog.ConfirmDialog
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityAntiVirusBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.talvitor.server.ctsquick.function.main.MainActivity
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import app.permission.DeterrentDialog
import app.toast.AppSettings
import features.FeatureFlags
import analytics.EventParams
import analytics.EventTracker
import network.NetworkUtils
import app.toast.ClickFilter
import app.toast.Toaster
import ads.AdManager
import y6.AppData
import java.util.concurrent.TimeUnit

class AntiVirusActivity : BaseActivity<BaseViewModel, LbesecActivityAntiVirusBinding>() {

    companion object {
        const val PRE_ANTI_VIRUS_TIME = "pre_anti_virus_time"
        const val PRE_ANTI_VIRUS_COUNT = "pre_anti_virus_count"
        /**
         * Minimum gap between scans: two hours, or 7,200,000 ms. It is private, so only
         * getScanIntervalTime exposes it.
         */
        private var mScanIntervalTime: Long = TimeUnit.HOURS.toMillis(2)

        /**
         * Returns false when the click is filtered as a double click, or when there is no network
         * (a toast is shown). Otherwise returns true after launching a screen. Example: if the
         * last scan was saved one hour ago, isScanDue is false, so the recommendation page opens
         * with the safe text instead of a new scan.
         */
        fun startAntiVirus(cxt: Context, source: String = "feature", launchSplash: Boolean = false): Boolean {
            if (ClickFilter.getInstance().isDoubleClick(null)) return false
            if (!NetworkUtils.isNetworkAvailable(App.getContext())) {
                Toaster.showToastAsync(cxt, "病毒库检测需要连网，请重试")
                return false
            }
            // Set before the due check, so use is recorded even when only the result page opens.
            FeatureFlags.setAntiVirusUsed(true)
            if (isScanDue()) {
                val antiVirusIntent = Intent(cxt, AntiVirusActivity::class.java)
                    .putExtra("source", source)
                    .putExtra("extra_launch_splash", launchSplash)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                cxt.startActivity(antiVirusIntent)
            } else {
                NewRecommandActivity.launchPage(
                    cxt,
                    cxt.getString(R.string.lbesec_anti_virus),
                    cxt.getString(R.string.antivirus_safe),
                    recommendType = RecommendType.ANTIVIRUS,
                    logEvent = "event_antivirus_finish_page_show",
                    source = source,
                    closeLogEvent = "event_antivirus_finish_page_close",
                    launchSplash = launchSplash
                )
            }
            return true
        }

        /**
         * Reads the time AntiVirusCleanFragment saves when a clean completes. With no saved time
         * the default 0 makes the gap huge, so the first run is due. The test is strict: at
         * exactly 7,200,000 ms elapsed the scan is not yet due.
         */
        fun isScanDue(): Boolean {
            val lastScanTime = AppSettings.getLong(PRE_ANTI_VIRUS_TIME, 0L)
            return System.currentTimeMillis() - lastScanTime > getScanIntervalTime()
        }

        fun getScanIntervalTime(): Long = mScanIntervalTime
    }

    /**
     * A new dialog is built on every showDeterrentDialog call. It is lateinit, so onDestroy checks
     * isInitialized before dismissing.
     */
    private lateinit var deterrentDialog: ConfirmDialog

    /**
     * Read from the intent in initView, then forwarded to fragments and checked in the ad
     * callback.
     */
    var launchSplash = false

    private fun initBackViewState() {
        val iconSize = resources.getDimension(R.dimen.dp_20).toInt()
        val drawable = AppCompatResources.getDrawable(this, R.drawable.back_btn_icon)
        drawable?.setBounds(0, 0, iconSize, iconSize)

        binding.tvBack.setCompoundDrawablesRelative(drawable, null, null, null)
        binding.tvBack.setOnClickListener { showDeterrentDialog() }
    }

    /**
     * Runs after the user confirms leaving. The lambda runs when the ad flow ends; MainActivity is
     * started only when launched from splash and this activity is still alive.
     */
    private fun loadInterruptAd(){
        AdManager.showAd(this, "antivirus_finish_standalone") {
            if (launchSplash && ActivityUtils.isAlive(this)) {
                MainActivity.Companion.start(this)
            }
            finish()
        }
    }

    private fun logShowPage() {
        EventTracker.track(
            "event_antivirus_page_show",
            EventParams().put("source", intent.getStringExtra("source")).build()
        )
    }

    /**
     * launchSplash must be read before showCurrentFragment so the first fragment gets the right
     * flag. The ad is preloaded here so loadInterruptAd can show it on exit.
     */
    override fun initView() {
        launchSplash = intent.getBooleanExtra("extra_launch_splash", false)
        initBackViewState()
        showCurrentFragment(NewAntiVirusFragment.newInstance())
        logShowPage()
        AdManager.preloadAd(this, "antivirus_finish_standalone")
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun getBindLayout(): Int {
        return R.layout.lbesec_activity_anti_virus
    }

    /**
     * Does not call super, so a back press only opens the dialog.
     */
    override fun onBackPressed() {
        showDeterrentDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::deterrentDialog.isInitialized) {
            deterrentDialog.dismiss()
        }
        AppData.release()
    }

    fun setToolbarVisible(visible: Boolean) {
        binding.tvBack.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Does nothing once finishing. Adds source and launchSplash to the fragment's arguments,
     * creating a Bundle when there is none, then replaces cp_content. commitAllowingStateLoss lets
     * this run after state is saved, as can happen from AntiVirusFragment's delayed post.
     */
    fun showCurrentFragment(fragment: Fragment) {
        if (isFinishing) return
        supportFragmentManager
            .beginTransaction()
            .apply {
                if (fragment.arguments == null) {
                    fragment.arguments = Bundle()
                }
                fragment.arguments?.putString("source", intent.getStringExtra("source"))
                fragment.arguments?.putBoolean("extra_launch_splash", launchSplash)
                replace(R.id.cp_content, fragment)
            }
            .commitAllowingStateLoss()
    }

    /**
     * Each call replaces the stored dialog reference. show is skipped if the activity is no longer
     * alive.
     */
    fun showDeterrentDialog() {
        deterrentDialog = DeterrentDialog(this).apply {
            setSource("antivirus")
            setOnConfirmListener {
                EventTracker.track("event_antivirus_page_close")
                loadInterruptAd()
            }
        }

        if (ActivityUtils.isAlive(this)) {
            deterrentDialog.show()
        }
    }
}
