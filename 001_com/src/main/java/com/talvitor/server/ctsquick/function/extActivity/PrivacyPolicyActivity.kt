package com.talvitor.server.ctsquick.function.extActivity

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import app.AppContext
import base.AccelerateBinding
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.main.SplashActivity
import com.lbe.attribute.AttributionHelper
import com.jalritec.module_base.BaseApp
import com.jalritec.module_base.utils.ReportKeyEventUtils
import databinding.ActivityPrivacyPolicyBinding
import prefs.PreferenceProvider
import sdk.AdsInitializer
import startup.StartupInitializer
import stats.EventTracker

open class PrivacyPolicyActivity : BaseActivity<AccelerateBinding, ActivityPrivacyPolicyBinding>() {
    companion object

    override fun getLayoutId() = R.layout.activity_privacy_policy

    override fun getViewModelClass() = AccelerateBinding::class.java

    override fun setupViews() {
        EventTracker.track("policy_dialog_show")
        // Without LinkMovementMethod the URL spans in the text would not respond to taps.
        getBinding().tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        getBinding().tvAgreement.text = AgreementHelper.buildAgreementText(this)
        getBinding().tvAgreementSummary.movementMethod = LinkMovementMethod.getInstance()
        getBinding().tvAgreementSummary.text = AgreementHelper.buildShortAgreementText(this)

        getBinding().btnDisagree.setOnClickListener(this@PrivacyPolicyActivity::onDisagreeClick)
        getBinding().btnAgree.setOnClickListener(this@PrivacyPolicyActivity::onAgreeClick)
    }

    /**
     * Back is ignored, so the user must choose agree or disagree.
     */
    override fun onBackPressed() {
        // 阻止返回按钮默认的页面回退行为
    }

    private fun onDisagreeClick(view: View) {
        // Disagree only closes this page; none of the initialisation in onAgreeClick runs.
        finish()
    }

    private fun onAgreeClick(view: View) {
        // All SDK setup below happens only after the user agrees.
        AttributionHelper.n()
        AdsInitializer.getInstance().initialize(null)
        initSdks()
        StartupInitializer.onPrivacyAgreed(this)
        // A failure here is logged and swallowed so the user still reaches the splash screen.
        try {
            AppContext.getInstance().initComponents()
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        com.lbe.matrix.c.m(this@PrivacyPolicyActivity, true)
        startActivity(
            Intent(
                this@PrivacyPolicyActivity,
                SplashActivity::class.java
            )
        )
        // The key event is reported now if this lookup returns a value; otherwise it goes to
        // saveKeyEvent.
        if (com.lbe.attribute.b.a(this) != null) {
            ReportKeyEventUtils.reportKeyEvent("1", this)
        } else {
            ReportKeyEventUtils.saveKeyEvent(1)
        }
        EventTracker.track("policy_dialog_confirm")
        finish()
    }

    private fun initSdks() {
        // Strict mode is switched off before the configuration key is chosen below.
        AppContext.let { app ->
            PreferenceProvider.get(app.getInstance())
                .getPreferences()
                .edit()
                .putBoolean("strict_verify_mode", false)
                .apply()
            // Any exception while loading the ad configuration is swallowed, so agreeing always
            // proceeds.
            PreferenceProvider.get(app.getInstance())
                .getStore("page_ads_configuration")
                .let { provider ->
                    try {
                        // 严格模式
                        val isStrictModeOn = PreferenceProvider.get(app.getInstance()).getPreferences()
                            .getBoolean("strict_verify_mode", true)
                        // 按模式选择广告配置的存储键
                        val key = if (isStrictModeOn) {
                            "key_strict_ads_configuration"
                        } else {
                            "key_ads_configuration"
                        }

                        // Nothing is applied when no bytes are stored under the key, or in debug
                        // mode.
                        provider.getBytes(key, null)?.apply {
                            if (!BaseApp.isDebugMode()) {
                                com.lbe.uniads.c.b().e(this)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
        }
    }

}
