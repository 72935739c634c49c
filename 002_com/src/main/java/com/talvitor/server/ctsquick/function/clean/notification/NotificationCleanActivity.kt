/*
 * Hosts the notification-clean flow in one container, switching between a collect page and a guide
 * page depending on whether notification access is enabled. The check runs again on every resume,
 * so returning from system settings swaps the page. Leaving always goes through a confirmation
 * dialog: both the back arrow and an unhandled back press open it. Confirming closes the activity,
 * logs which page was closed and asks the ad manager to show an ad whose callback also finishes.
 * The optional source string arrives as an intent extra from start and is passed to whichever page
 * gets created.
 */
package com.talvitor.server.ctsquick.function.clean.notification

import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import dialog.ConfirmDialog
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityNotificationCleanBinding
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import backpress.BackPressHandler
import app.permission.DeterrentDialog
import analytics.EventTracker
import app.toast.NotificationAccessChecker
import ads.AdManager

class NotificationCleanActivity : BaseActivity<BaseViewModel, LbesecActivityNotificationCleanBinding>() {

    /**
     * The page shown most recently. While it is null the back arrow does nothing, and the confirm
     * handler uses its type to pick the close event.
     */
    private var currentFragment: Fragment? = null
    private var collectFragment: Fragment? = null
    private var cleanGuideFragment: Fragment? = null

    private var source: String? = null

    private var confirmDialog: Dialog? = null

    private var deterrentDialog: ConfirmDialog? = null

    override fun getBindLayout(): Int {
        return R.layout.lbesec_activity_notification_clean
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        AdManager.removeAd(this, "clean_notification_return_standalone")

        source = intent.getStringExtra(EXTRA_SOURCE)
        binding.imgBack.setOnClickListener {
            if (currentFragment != null) {
                showDeterrentDialog()
            }
        }
    }

    override fun onBackPressed() {
        val fragments = supportFragmentManager.fragments
        var handledBack = false
        if (fragments.isNotEmpty()) {
            for (fragment in fragments) {
                if (fragment is BackPressHandler) {
                    // The non-short-circuit or makes sure every handler is called even after one
                    // returns true. The dialog appears only if no handler claims the press.
                    handledBack = handledBack or fragment.onBackPressed()
                }
            }
        }
        // super.onBackPressed is never called, so the back key alone never closes the activity;
        // only the dialog's confirm does.
        if (!handledBack) {
            showDeterrentDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (deterrentDialog != null && deterrentDialog!!.isShowing) {
            deterrentDialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        showRightFragment()
    }

    // Shows the collect page once notification access is granted, otherwise the guide page.
    private fun showRightFragment() {
        if (NotificationAccessChecker.isEnabled(this)) {
            binding.clRoot.setBackgroundColor(resources.getColor(R.color.lbesec_notification_clean_bg))
            // Looks the page up by tag first, so a fragment restored by the fragment manager is
            // reused instead of a second copy being added.
            collectFragment = supportFragmentManager.findFragmentByTag("collect")
            if (collectFragment == null) {
                collectFragment = NotificationCollectFragment(source)
                val guideFragment = supportFragmentManager.findFragmentByTag("guide")
                val transition = supportFragmentManager.beginTransaction()
                if (guideFragment != null) {
                    // Adding the new page and removing the other in one transaction swaps them in
                    // a single step. commitAllowingStateLoss lets the swap go through even if
                    // state has already been saved.
                    transition.add(R.id.fl_fragment, collectFragment!!, "collect").remove(guideFragment).commitAllowingStateLoss()
                } else {
                    transition.add(R.id.fl_fragment, collectFragment!!, "collect").commitAllowingStateLoss()
                }
            } else {
                val transition = supportFragmentManager.beginTransaction()
                transition.show(collectFragment!!)
            }
            currentFragment = collectFragment
        } else {
            binding.clRoot.setBackgroundColor(resources.getColor(android.R.color.white))
            cleanGuideFragment = supportFragmentManager.findFragmentByTag("guide")
            if (cleanGuideFragment == null) {
                cleanGuideFragment = NotificationCleanGuideFragment(source)
                val collectFragment = supportFragmentManager.findFragmentByTag("collect")
                val transition = supportFragmentManager.beginTransaction()
                if (collectFragment != null) {
                    transition.add(R.id.fl_fragment, cleanGuideFragment!!, "guide").remove(collectFragment).commitAllowingStateLoss()
                } else {
                    transition.add(R.id.fl_fragment, cleanGuideFragment!!, "guide").commitAllowingStateLoss()
                }
            } else {
                val transition = supportFragmentManager.beginTransaction()
                transition.show(cleanGuideFragment!!)
            }
            currentFragment = cleanGuideFragment
        }
    }

    private fun loadInterruptAd() {
        // The callback finishes the activity once the ad flow hands back control. The confirm
        // handler has already called finish before this request.
        AdManager.showAd(this, "clean_notification_return_standalone") {
            finish()
        }
    }

    fun showDeterrentDialog() {
        // Each call builds a new dialog and overwrites deterrentDialog, so the field holds only
        // the latest one for onDestroy to dismiss.
        val newDeterrentDialog = DeterrentDialog(this).also {
            deterrentDialog = it
        }
        newDeterrentDialog.setOnConfirmListener { v ->
            EventTracker.track("event_clean_cancel_dialog_confirm_click")
            newDeterrentDialog.dismiss()
            // finish only schedules the close, so currentFragment can still be read for the
            // page-close event, and the ad request still runs after it.
            finish()
            if (currentFragment != null) {
                if (currentFragment is NotificationCollectFragment) {
                    EventTracker.track("event_notificationbar_clean_page_close")
                } else if (currentFragment is NotificationCleanGuideFragment) {
                    EventTracker.track("event_notificationbar_clean_open_page_close")
                }
            }
            loadInterruptAd()
        }
        newDeterrentDialog.setOnCancelListener { v ->
            EventTracker.track("event_clean_cancel_dialog_cancel_click")
            newDeterrentDialog.dismiss()
        }
        // The dialog is shown, and its show event logged, only while the activity is alive.
        // Attaching a dialog window to a finishing or destroyed activity fails.
        if (ActivityUtils.isAlive(this)) {
            newDeterrentDialog.show()
            EventTracker.track("event_clean_cancel_dialog_show")
        }
    }

    companion object {
        private const val EXTRA_SOURCE = "source"

        /**
         * Entry point for other screens. A null source is stored as a null extra and reaches the
         * pages as null.
         */
        fun start(context: Context, source: String?) {
            val starter = Intent(context, NotificationCleanActivity::class.java).apply {
                putExtra(EXTRA_SOURCE, source)
            }
            context.startActivity(starter)
        }
    }
}
