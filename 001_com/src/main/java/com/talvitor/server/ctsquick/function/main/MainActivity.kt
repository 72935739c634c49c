/*
 * Hosts the app's home screen: a pager of home, optimize, optional news and "me" pages driven by a
 * bottom navigation bar, plus the prompts and ads around it. initView builds the pager and
 * listeners, and the page-change listener keeps the menu check state in sync and may show a
 * one-time guide overlay and a tab-switch ad. On start, a posted runnable opens the authority
 * dialog; confirming it requests runtime permissions, whose result handler refreshes file data and
 * opens the phone manager once. A handler-driven runnable periodically loads a standalone ad,
 * which is shown at once if the activity is resumed or kept in currentAd until onResume. Back
 * presses first offer a retain dialog from BackRetainManager, then need a second press within two
 * seconds to exit.
 */
package com.talvitor.server.ctsquick.function.main

import adapter.MainPagerAdapter
import ads.AdCloseListener
import ads.AdLoadListener
import ads.StandaloneAds
import analytics.EventParams
import analytics.EventTracker
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import app.App
import base.BaseActivity
import base.BaseViewModel
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.ads.AdPlacements
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity
import com.talvitor.server.ctsquick.function.exit.AppExitAdActivity
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment
import com.talvitor.server.ctsquick.function.home.thor.ThorMeFragment
import com.talvitor.server.ctsquick.function.home.thor.ThorOptimizeFragment
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity
import com.talvitor.server.ctsquick.function.util.AppConfigManager
import com.talvitor.server.ctsquick.function.util.PermissionRequester
import com.talvitor.server.ctsquick.function.util.ReportKeyEventUtils
import com.lbe.attribute.AttributionHelper
import com.lbe.matrix.SystemInfo
import com.lbe.uniads.UniAds
import com.torsavio.library.common.utils.PermissionChecker
import com.torsavio.library.common.utils.PreferenceUtils
import com.torsavio.library.common.utils.Toaster
import com.torsavio.library.function.filemanager.control.FileDataProvider
import com.torsavio.library.function.manager.UsedCompletePageRecordManager
import com.jalritec.module_base.BaseApp
import com.qq.e.comm.managers.GDTAdSdk
import databinding.ActivityMainBinding
import databinding.LayoutHomeGuideBinding
import dialog.AuthorityDialog
import kotlin.jvm.internal.Ref
import network.NetworkUtils
import news.NewsFragment
import preference.AppPreferences
import preference.PreferenceProvider
import retain.BackRetainManager
import java.util.Random
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity<BaseViewModel, ActivityMainBinding>(),
    SharedPreferences.OnSharedPreferenceChangeListener, AdLoadListener<StandaloneAds>, AdCloseListener {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context such
         * as the application.
         */
        fun start(context: Context) {
            Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(this)
            }
        }
    }

    private lateinit var pagerAdapter: MainPagerAdapter

    private val thorHomeFragment by lazy { ThorHomeFragment() }

    private val thorOptimizeFragment by lazy { ThorOptimizeFragment() }

    private val newsFragment by lazy { NewsFragment() }

    private val thorMeFragment by lazy { ThorMeFragment() }

    /**
     * Read by onPageSelected when unchecking the previous menu item.
     */
    private var checkedMenuItem: MenuItem? = null
    /**
     * While true, bottom-navigation taps are ignored and back presses skip the retain dialog; set
     * by showNewGuide and cleared by dismissGuide.
     */
    private var guideShowing = false
    private var guideBinding: LayoutHomeGuideBinding? = null

    /**
     * Tracks whether the activity sits between onResume and onPause, so a freshly loaded ad is
     * shown only when the screen is visible.
     */
    private var resumed = false
    /**
     * Holds a loaded standalone ad that could not be shown yet; cleared after showing, on
     * recycleAd and in onDestroy.
     */
    private var currentAd: StandaloneAds? = null
    /**
     * Bound to the looper of the thread creating the activity, so both runnables run on that
     * thread.
     */
    private val handler = Handler(Looper.myLooper()!!)

    private var preferences: AppPreferences? = null
    /**
     * Value returned when the open-or-install dialog was shown; appendDialogType maps 1 and 2 to
     * labels for the click event.
     */
    private var dialogType: Int = 0
    /**
     * Prevents a second authority dialog while one is open, since startupRunnable is posted on
     * every onStart.
     */
    private var authorityDialogShowing = false

    /**
     * Time of the last back press that showed the exit hint; compared against backPressIntervalMs
     * for the double-press exit.
     */
    private var lastBackPressTime = 0L
    private val backPressIntervalMs = 2000

    private val permissionRequestCode = 1
    private val fallbackRequestCode = 753

    override fun getLayoutId(): Int = 2114650193

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    override fun initView() {
        EventTracker.track("event_home_show")
        ReportKeyEventUtils.report("2", this@MainActivity)
        preferences = PreferenceProvider.get(BaseApp.getInstance()).getPreferences()
        preferences!!.registerOnSharedPreferenceChangeListener(this@MainActivity)

        // True when "key_is_verify" is false; this flag both selects the menu resource below and
        // decides whether the news page is added.
        val verifying = !isVerifyRequired()
        binding.bottomNavigation.e(if (verifying) 2114715648 else 2114715649)
        binding.bottomNavigation.setItemTextColor(resources.getColorStateList(2114322498))
        binding.bottomNavigation.itemIconTintList = null
        binding.bottomNavigation.background = null

        // Page order is home, optimize, news when allowed, then me; onPageSelected checks the menu
        // item at the same position, so the two orders must match.
        pagerAdapter = MainPagerAdapter(supportFragmentManager).apply {
            addFragment(thorHomeFragment)
            addFragment(thorOptimizeFragment)
            if (verifying) {
                addFragment(newsFragment)
            }
            addFragment(thorMeFragment)
        }

        binding.viewPager.apply {
            adapter = pagerAdapter
            // Setting the limit to the page count keeps every page alive instead of recreating it
            // when swiped away.
            offscreenPageLimit = pagerAdapter.count
        }

        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            if (!guideShowing) {
                when (item.itemId) {
                    2114519097 -> {
                        EventTracker.track("event_home_tab_click")
                        binding.viewPager.setCurrentItem(pagerAdapter.indexOf(thorHomeFragment), false)
                    }

                    2114519098 -> {
                        binding.viewPager.setCurrentItem(pagerAdapter.indexOf(thorMeFragment), false)
                        EventTracker.track("event_me_tab_click")
                    }

                    2114519099 -> {
                        EventTracker.track("event_info_tab_click")
                        binding.viewPager.setCurrentItem(pagerAdapter.indexOf(newsFragment), false)
                    }

                    2114519100 -> {
                        binding.viewPager.setCurrentItem(pagerAdapter.indexOf(thorOptimizeFragment), false)
                        EventTracker.track("event_feature_tab_click")
                    }

                    else -> {
                        binding.viewPager.setCurrentItem(pagerAdapter.indexOf(thorMeFragment), false)
                        EventTracker.track("event_me_tab_click")
                    }
                }
            }
            // Returning false leaves the item unselected by the listener itself; the check mark is
            // set in onPageSelected once the pager switches page.
            false
        }

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                "onPageScrolled $position"
            }

            override fun onPageSelected(position: Int) {
                // Guards against positions the menu does not have, such as when the adapter holds
                // more pages than the menu has items.
                if (position >= binding.bottomNavigation.menu.size()) return

                if (checkedMenuItem != null) {
                    checkedMenuItem?.isChecked = false
                } else {
                    binding.bottomNavigation.menu.getItem(position).isChecked = false
                }
                binding.bottomNavigation.menu.getItem(position).isChecked = true

                // Reaching the optimize page is the trigger for the one-time guide overlay.
                if (position == pagerAdapter.indexOf(thorOptimizeFragment)) {
                    showNewGuideIfNeeded()
                }
                // Runs on every page selection, whether from a tap or a swipe.
                showSwitchTabAd()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Prepares the BackRetainManager state that handleBackPress later queries.
        resetGuideBanner()
        showOpenOrInstallDialog()
        AdManager.preload(this@MainActivity, AdPlacements.homePlacements())
    }

    private fun showSwitchTabAd() {
        // After showing, the placement is reloaded so the next tab switch has an ad ready.
        if (AdManager.isEnabled("switch_tab_standalone")) {
            AdManager.show(this@MainActivity, "switch_tab_standalone", null)
            AdManager.reload("switch_tab_standalone")
        }
    }

    private fun showNewGuideIfNeeded() {
        if (!PreferenceUtils.getBoolean(MainKeys.guideShownKey(), false)) {
            showNewGuide()
        }
    }

    /**
     * Skipped while runtime permissions or the authority dialog are still pending; it is retried
     * from requestStartupPermissions and onRequestPermissionsResult once those are settled.
     */
    private fun showOpenOrInstallDialog() {
        if (!PermissionChecker.shouldRequestPermissions(this@MainActivity) &&
            !PermissionChecker.shouldShowAuthorityDialog(this@MainActivity)
        ) {
            // The click callback reads dialogType, which holds this call's return value; button 1
            // is logged as Confirm, 2 as Cancel and any other value as its number.
            dialogType = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog { buttonType ->
                when (buttonType) {
                    1 -> {
                        val params = EventParams().put("buttonType", "Confirm")
                        appendDialogType(params)
                        EventTracker.trackWithParams("showOpenOrInstallAppDialog", params.build())
                    }

                    2 -> {
                        val params = EventParams().put("buttonType", "Cancel")
                        appendDialogType(params)
                        EventTracker.trackWithParams("showOpenOrInstallAppDialog", params.build())
                    }

                    else -> {
                        val params = EventParams().put("buttonType", buttonType.toString())
                        appendDialogType(params)
                        EventTracker.trackWithParams("showOpenOrInstallAppDialog", params.build())
                    }
                }
            }
        }
    }

    private fun appendDialogType(eventParams: EventParams) {
        // Other dialogType values, including the initial 0, add no "dialogType" parameter.
        when (dialogType) {
            2 -> eventParams.put("dialogType", "Open")
            1 -> eventParams.put("dialogType", "Install")
        }
    }

    private fun resetGuideBanner() {
        // Clearing before prepare starts each home session with fresh retain-dialog state.
        BackRetainManager.getInstance()!!.reset()
        BackRetainManager.getInstance()!!.prepare()
    }

    private fun handleBackPress() {
        // A negative index means nothing is left to offer, so the code falls through to the
        // double-press exit logic.
        val location = BackRetainManager.getInstance()!!.nextFeatureIndex()
        if (location > -1 && !guideShowing) {
            BackRetainManager.getInstance()!!.show(this, location, object : BackRetainManager.Callback {
                override fun onCancel(location: Int) {
                }

                override fun onConfirm(location: Int) {
                    onFloatingItemClick(location)
                }
            })
        } else if (System.currentTimeMillis() - lastBackPressTime < backPressIntervalMs) {
            showExitAd()
            super.onBackPressed()
        } else {
            lastBackPressTime = System.currentTimeMillis()
            // The toast asks the user to tap again to exit the app.
            Toaster.show(this@MainActivity, "再次点击退出应用")
        }
    }

    override fun recycleAd(unifiedAd: UniAds?) {
        unifiedAd?.recycle()
        currentAd = null
    }

    private fun onFloatingItemClick(location: Int) {
        // Nothing opens unless SystemInfo.u(this) returns true; location 0 opens trash cleaning, 1
        // opens antivirus, and other values do nothing.
        if (SystemInfo.u(this)) {
            val eventParams = EventParams().put("location", "home")
            when (location) {
                0 -> {
                    EventTracker.trackWithParams("event_trash_clean_click", eventParams.build())
                    ObvaLioActivity.start(this)
                }

                1 -> {
                    EventTracker.trackWithParams("event_antivirus_click", eventParams.build())
                    AntiVirusActivity.start(this)
                }
            }
        }
    }

    private fun dismissGuide() {
        if (guideShowing) {
            guideShowing = false
            // Dropping the binding and removing the container's views undoes the inflation done in
            // showNewGuide.
            guideBinding?.let {
                guideBinding = null
                binding.guideContainer.removeAllViews()
            }
        }
    }

    private fun refreshFileData() {
        // Loading files is attempted only with storage permission, since it reads external
        // storage.
        if (PermissionChecker.hasStoragePermission()) {
            FileDataProvider.getInstance().loadFiles()
        }
    }

    private fun showNewGuide(): Boolean {
        if (!PreferenceUtils.getBoolean(MainKeys.guideShownKey(), false)) {
            EventTracker.track("evnet_guide_show")
            guideShowing = true
            // The flag is stored before the overlay is built, so the guide appears at most once
            // even if the app is killed while it is visible.
            PreferenceUtils.putBoolean(MainKeys.guideShownKey(), true)

            // Raising the container keeps the overlay above the pager and bottom bar.
            binding.guideContainer.bringToFront()
            guideBinding = binding.guideContainer.let {
                // Passing true attaches the inflated layout to guideContainer directly, which
                // dismissGuide relies on when it removes all views.
                DataBindingUtil.inflate<LayoutHomeGuideBinding>(
                    LayoutInflater.from(this),
                    2114650283,
                    it,
                    true
                )
            }
            guideBinding?.ivClose?.setOnClickListener {
                dismissGuide()
                EventTracker.track("event_guide_close")
            }

            // Shared by the antivirus icon and the overlay root, so a tap anywhere outside the
            // close button opens antivirus scanning; the toast asks for a network connection, and
            // either way the guide closes.
            val antivirusClickListener: (View) -> Unit = {
                EventTracker.track("event_guide_click")
                if (NetworkUtils.isNetworkAvailable(App.getContext())) {
                    AntiVirusActivity.start(this, "feature")
                } else {
                    Toaster.show(this@MainActivity, "病毒库检测需要连网，请重试")
                }
                dismissGuide()
            }
            guideBinding?.ivAntivirus?.setOnClickListener { antivirusClickListener(it) }
            guideBinding?.root?.setOnClickListener { antivirusClickListener(it) }

            return true
        }
        return false
    }

    private fun requestStartupPermissions() {
        // Example: with verification required and phone permissions not skipped, the request ends
        // up as READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE.
        val permissionArray = arrayListOf(
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ).apply {
            if (isVerifyRequired()) {
                remove("android.permission.ACCESS_FINE_LOCATION")
            }
        }

        // When phone permissions are skipped, location goes too, and only the storage prompt is
        // marked as asked.
        if (PermissionRequester.shouldSkipPhonePermissions()) {
            permissionArray.remove("android.permission.ACCESS_FINE_LOCATION")
            permissionArray.remove("android.permission.READ_PHONE_STATE")
            PermissionChecker.markStoragePermissionAsked()
        } else {
            PermissionChecker.markPhonePermissionAsked()
            PermissionChecker.markStoragePermissionAsked()
        }

        // With nothing to request, the follow-up work that onRequestPermissionsResult would do
        // runs here instead.
        if (PermissionChecker.needRequest(this@MainActivity, permissionArray.toTypedArray())) {
            ActivityCompat.requestPermissions(this@MainActivity,
                permissionArray.toTypedArray(), permissionRequestCode)
        } else {
            refreshFileData()
            showOpenOrInstallDialog()
        }

        if (PermissionChecker.canReportAttribution()) {
            AttributionHelper.n()
        }
    }

    private fun isVerifyRequired(): Boolean =
        preferences?.getBoolean("key_is_verify", true) ?: true

    private fun showAuthorityIfNeeded() {
        // The dialog is only considered when SystemInfo.u(this) returns true.
        if (!SystemInfo.u(this)) return
        showAuthorityDialog()
    }

    private fun onAuthorityConfirm(
        clickUseBt: Ref.BooleanRef,
        pmDialog: AuthorityDialog,
        view: View
    ) {
        // Set before dismiss, because dismissing fires onAuthorityDismiss, which opens the phone
        // manager only if this flag is still false.
        clickUseBt.element = true
        EventTracker.track("authority_dialog_confirm")
        PermissionChecker.setAuthorityConfirmed()
        ReportKeyEventUtils.report("3", this)
        requestStartupPermissions()
        pmDialog.dismiss()
    }

    private fun onAuthorityDismiss(clickUseBt: Ref.BooleanRef, dialog: DialogInterface) {
        if (!clickUseBt.element) {
            openPhoneManagerOnce()
        }
    }

    private fun showAuthorityDialog() {
        if (!PermissionChecker.shouldShowAuthorityDialog(this)) return
        if (authorityDialogShowing) return
        // The shared flag records whether the dialog closed by confirmation or by any other
        // dismissal.
        val clickUseBt = Ref.BooleanRef().apply { element = false }
        val pmDialog = AuthorityDialog(this@MainActivity).apply {
            setOnConfirmListener { onAuthorityConfirm(clickUseBt, this@apply, it) }
            setOnDismissListener {
                // Cleared on every dismissal so a later onStart can show the dialog again if
                // PermissionChecker still asks for it.
                authorityDialogShowing = false
                onAuthorityDismiss(clickUseBt, it)
            }
            authorityDialogShowing = true
            show()
        }
    }

    private fun openPhoneManagerOnce() {
        // A persisted flag limits this to one launch ever, whether triggered by declining the
        // authority dialog or by a permission result.
        if (!PreferenceUtils.getBoolean(MainKeys.phoneManagerShownKey(), false)) {
            PreferenceUtils.putBoolean(MainKeys.phoneManagerShownKey(), true)
            ReportKeyEventUtils.report("4", this)
            PhoneManagerActivity.start(this, "home", ThorHomeFragment.entrySource())
        }
    }

    // Keeps the home standalone ad loaded, rescheduling itself every 30 to 90 seconds.
    private val adRefreshRunnable = object : Runnable {
        // If a held ad reports o() as false, nothing new is loaded; otherwise a fresh ad is
        // requested when the placement is enabled. Both paths reschedule.
        override fun run() {
            if (currentAd?.o() == false) {
                // Math.random() is in [0, 1), so delay spans 30 to 89 whole seconds; e.g. 0.5
                // gives 60, posted as 60000 ms.
                val delay = (30 + Math.random() * 60).toInt()
                // Removing first keeps at most one pending copy of this runnable.
                handler.removeCallbacks(this)
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(delay.toLong()))
            } else {
                if (AdManager.isEnabled("stay_home_standalone")) {
                    com.lbe.uniads.c.b().c("stay_home_standalone")?.let { ad ->
                        if (!ad.hasActivity()) {
                            ad.setActivity(this@MainActivity)
                        }
                        // The loaded result comes back through onAdLoaded on this activity.
                        ad.setCallback(this@MainActivity)
                        ad.load()
                    }
                }

                val delay = (30 + Math.random() * 60).toInt()
                handler.removeCallbacks(this)
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(delay.toLong()))
            }
        }
    }

    private val startupRunnable = Runnable { showAuthorityIfNeeded() }

    override fun onAdClick(unifiedAd: UniAds?) {
    }

    override fun onAdFailed(unifiedAd: UniAds?) {
    }

    override fun onAdLoaded(ad: com.lbe.uniads.a<StandaloneAds>?) {
        if (ad == null) return
        currentAd = ad.get()
        // When not resumed, the ad stays in currentAd and onResume shows it later.
        if (currentAd != null && resumed) {
            currentAd!!.d(this)
            currentAd!!.show(this)
            currentAd = null
        }
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    /**
     * Any ad still held is recycled so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        UsedCompletePageRecordManager.getInstance().clear()
        currentAd?.recycle()
        currentAd = null
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestPermissionsRequestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Follow-up steps run whatever the user granted; refreshFileData and
        // showOpenOrInstallDialog re-check their own conditions.
        super.onRequestPermissionsResult(requestPermissionsRequestCode, permissions, grantResults)
        showOpenOrInstallDialog()
        refreshFileData()
        AttributionHelper.n()
        EventTracker.flush()
        openPhoneManagerOnce()
    }

    override fun onResume() {
        resumed = true
        // Shows an ad loaded while the screen was hidden, only when its o() returns false.
        if (currentAd != null && currentAd!!.o() == false) {
            currentAd!!.d(this)
            currentAd!!.show(this)
            currentAd = null
        }
        super.onResume()
        maybeShowAds()
    }

    override fun onStart() {
        super.onStart()
        // Ad refresh runs only between onStart and onStop; the authority check is posted so it
        // runs after this call returns.
        scheduleAdRefresh(true)
        handler.post(startupRunnable)
    }

    override fun onAdDismissed() {
    }

    private fun scheduleAdRefresh(enable: Boolean) {
        // Always clears the pending runnable first, so passing false just stops the refresh loop.
        handler.removeCallbacks(adRefreshRunnable)
        if (enable) {
            val delay = (30 + Math.random() * 60).toInt()
            handler.removeCallbacks(adRefreshRunnable)
            handler.postDelayed(adRefreshRunnable, TimeUnit.SECONDS.toMillis(delay.toLong()))
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops background ad loading while the screen is not visible.
        scheduleAdRefresh(false)
    }

    private fun showExitAd() {
        AppExitAdActivity.start(this)
    }

    private fun maybeShowAds() {
        maybeShowCleanAd(); maybeShowScanAd(); maybeShowFeatureAd()
    }

    private fun maybeShowCleanAd() {
        // Each method checks its own flag from AppConfigManager and, when enabled, records that an
        // ad was shown.
        if (AppConfigManager.isCleanAdEnabled()) {
            AppConfigManager.markAdShown()
            Random().nextInt(100)
        }
    }

    private fun maybeShowScanAd() {
        if (AppConfigManager.isScanAdEnabled()) {
            AppConfigManager.markAdShown()
            Random().nextInt(10)
        }
    }

    private fun maybeShowFeatureAd() {
        if (AppConfigManager.isFeatureAdEnabled()) {
            AppConfigManager.markAdShown()
            Random().nextInt(10)
        }
    }
}
