/*
 * Shows the first-run consent screen and holds SDK and app startup until the user agrees. Disagree
 * just closes the page, and back is swallowed, so the user has to choose. Agree refreshes
 * attribution, initializes the ad manager, applies any stored ad configuration, and runs the
 * startup and component setup. It then marks the user as allowed, opens the splash screen, records
 * key event 1, and closes.
 */
package com.talvitor.server.ctsquick.function.extActivity

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import app.util.AppLog
import app.util.ReportKeyEventUtils
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityPrivacyPolicyBinding
import com.talvitor.server.ctsquick.function.main.SplashActivity
import com.lbe.attribute.AttributeUtil
import com.lbe.matrix.DeviceSettings
import com.lbe.uniads.UniAdsManager
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import prefs.PrefsHelper
import startup.StartupInitializer
import analytics.EventTracker

open class PrivacyPolicyActivity : BaseActivity<BaseViewModel, LbesecActivityPrivacyPolicyBinding>() {
    companion object {}

    override fun getBindLayout() = R.layout.lbesec_activity_privacy_policy

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initView() {
        EventTracker.track("policy_dialog_show")
        // Needed so the URLSpans built by AgreementHelper respond to taps.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreement.text = AgreementHelper.buildAgreementText(this)
        binding.tvAgreementSummary.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreementSummary.text = AgreementHelper.buildShortAgreementText(this)

        binding.btnDisagree.setOnClickListener(this@PrivacyPolicyActivity::onDisagreeClick)
        binding.btnAgree.setOnClickListener(this@PrivacyPolicyActivity::onAgreeClick)
    }

    override fun onBackPressed() {
        // 阻止返回按钮默认的页面回退行为
    }

    private fun onDisagreeClick(view: View) {
        // Closes without initializing anything or recording consent.
        finish()
    }

    private fun onAgreeClick(view: View) {
        AttributeUtil.refresh()
        // Initialized before initSdks, which may push a stored configuration into the same
        // manager.
        UniAdsManager.getInstance().initialize(null)
        initSdks()
        StartupInitializer.onPrivacyAgreed(this)
        // Setup failures are only printed, so the consent flag, splash launch and events below
        // still happen.
        try {
            App.getApp().initComponents()
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        DeviceSettings.setUserAllowed(this@PrivacyPolicyActivity, true)
        startActivity(
            Intent(
                this@PrivacyPolicyActivity,
                SplashActivity::class.java
            )
        )
        // With attribution info available, key event 1 is reported now; otherwise it is only
        // saved.
        if (AttributeUtil.getAttributeInfo(this) != null) {
            ReportKeyEventUtils.reportKeyEvent("1", this)
        } else {
            ReportKeyEventUtils.saveKeyEvent(1)
        }
        EventTracker.track("policy_dialog_confirm")
        finish()
    }

    /**
     * Writes strict_verify_mode as false, then reads it back with a default of true to choose the
     * storage key. A true or missing flag selects the strict key, and false selects the plain one.
     * Any exception in the lookup is swallowed, which leaves the ad configuration unchanged.
     */
    private fun initSdks() {
        App.let { app ->
            PrefsHelper.get(app.getApp())
                .getPreferences()
                .edit()
                .putBoolean("strict_verify_mode", false)
                .apply()
            PrefsHelper.get(app.getApp())
                .page("page_ads_configuration")
                .let { provider ->
                    try {
                        // 严格模式
                        val isStrictModeOn = PrefsHelper.get(app.getApp()).getPreferences()
                            .getBoolean("strict_verify_mode", true)
                        // 按模式选择广告配置的存储键
                        val key = if (isStrictModeOn) {
                            "key_strict_ads_configuration"
                        } else {
                            "key_ads_configuration"
                        }

                        // Null means nothing is stored under the key; stored bytes reach the ad
                        // manager only when AppLog.isDebug() is false.
                        provider.getBytes(key, null)?.apply {
                            if (!AppLog.isDebug()) {
                                UniAdsManager.getInstance().updateConfiguration(this)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
        }
    }

}
