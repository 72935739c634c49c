/*
 * Builds the settings screen, which wires rows to legal web pages, feedback, permission and ad
 * settings, and logout and unauth dialogs. The companion object holds helpers that other code can
 * call to open the screen or copy text to the clipboard. It also holds debug-only tools that run
 * only when AppLog.isDebug() is true. They write the stored ad configuration to a text file, open
 * an ad test screen, and show a dialog of device, policy and attribution values. Setup runs from
 * initView, which sizes the back icon first and then attaches every click listener.
 */
package com.talvitor.server.ctsquick.function.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources

import b3.LogoutDialog
import b3.UnauthDialog

import app.util.AppLog

import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivitySettingsBinding
import com.google.protobuf.nano.MessageNanoPrinter
import com.lbe.attribute.AttributeUtil
import com.lbe.matrix.DeviceSettings
import com.lbe.matrix.DeviceUtil
import com.lbe.policy.PolicyManager
import com.lbe.uniads.UniAdsManager
import com.lbe.uniads.proto.nano.UniAdsProto
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel

import prefs.PrefsHelper

import java.io.File
import java.io.FileWriter

import analytics.EventTracker

import v7.ChannelUtil

import viewext.show

import com.talvitor.server.ctsquick.function.outside.NewsWebActivity

/**
 * Uses the plain BaseViewModel, because the screen only reads preferences and launches other
 * screens.
 */
class SettingsActivity : BaseActivity<BaseViewModel, LbesecActivitySettingsBinding>() {

    private fun initBackViewState() {
        // The dimension is converted to whole pixels by truncation, so a value of 20.7px gives a
        // 20px square icon.
        val iconSize = resources.getDimension(R.dimen.dimen_200).toInt()
        val drawable = AppCompatResources.getDrawable(this, R.drawable.fg_icon_back_black)
        // setCompoundDrawablesRelative uses the bounds the drawable already has, so they must be
        // set first or the icon is not drawn. A missing drawable leaves the back row without an
        // icon.
        drawable?.setBounds(0, 0, iconSize, iconSize)
        binding.tvBack.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    /**
     * Most rows log an analytics event before opening their target, so the event is sent even if
     * the launch fails.
     */
    private fun initViewListener() {
        binding.tvBack.setOnClickListener {
            onBackPressed()
        }
        binding.serviceTerms.setOnClickListener {
            EventTracker.track("event_service_policy_click")
            // The last argument true is passed the same way by every legal page row here.
            NewsWebActivity.launch(this, null, getString(R.string.service_terms_url), true)
        }
        binding.privacyPolicy.setOnClickListener {
            EventTracker.track("event_privacy_policy_click")
            NewsWebActivity.launch(this, null, getString(R.string.privacy_policy_url), true)
        }
        binding.tvCheckForUpdates.setOnClickListener {
            EventTracker.track("event_renew_click")
            Toast.makeText(this, R.string.latest_version, Toast.LENGTH_LONG).show()
        }
        binding.tvAppPermission.setOnClickListener {
            EventTracker.track("event_application_authority_click")
            NewsWebActivity.launch(this, null, getString(R.string.per_terms_url), true)
        }
        binding.tvPersonalPhoneInfo.setOnClickListener {
            EventTracker.track("event_individual_information_click")
            NewsWebActivity.launch(this, null, getString(R.string.per_app_terms_url), true)
        }
        binding.tvThirdPartyService.setOnClickListener {
            EventTracker.track("event_third_party_service_click")
            NewsWebActivity.launch(this, null, getString(R.string.terms_third_party_url), true)
        }
        binding.tvFeedBack.setOnClickListener {
            EventTracker.track("event_setting_feedback_click")
            FeedbackActivity.start(this)
        }
        binding.permissionSettings.setOnClickListener {
            EventTracker.track("event_setting_privacy_set_click")
            PermissionsSettingActivity.Companion.start(this)
        }

        // Tapping the app icon tries both debug tools in turn. In a release build both return at
        // once and the tap does nothing.
        binding.ivAppIcon.setOnClickListener {
            dumpPolicyToFile(this)
            showDeviceInfo(this)
        }
        // Tapping the version text opens the ad test screen only in debug builds.
        binding.tvAppVersion.setOnClickListener {
            openUniAdsTest(this)
        }
        binding.tvLogout.setOnClickListener {
            LogoutDialog(this).show()
        }

        binding.tvUnauth.setOnClickListener {
            UnauthDialog(this).show()
        }

        // Called on every setup, so the ad configuration row and its divider are always shown.
        showUseSettingView()
    }

    private fun showUseSettingView() {
        // Inside with(binding), a bare this means the binding, so the activity is named explicitly
        // as this@SettingsActivity.
        with(binding) {
            viewLine1.show()
            tvUseSetting.show()
            tvUseSetting.setOnClickListener {
                EventTracker.track("event_ad_config_click")
                AdSetUpActivity.start(this@SettingsActivity)
            }
        }
    }

    /**
     * The back icon is set up before the listeners. The version text is then written directly,
     * using the same version string that showDeviceInfo prints.
     */
    override fun initView() {
        initBackViewState()
        initViewListener()
        binding.tvAppVersion.text = String.format("版本号:V%s", "1.0.220419.1338")
        // Anti-aliasing is turned on in each row's Paint so its text draws smoothly. invalidate
        // asks serviceTerms to redraw with the changed paint.
        binding.serviceTerms.paint.isAntiAlias = true
        binding.privacyPolicy.paint.isAntiAlias = true
        binding.serviceTerms.invalidate()
    }

    override fun getBindLayout(): Int = R.layout.lbesec_activity_settings

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    companion object {
        /**
         * Returns true once the clip is set. Any exception, such as a failed cast of the system
         * service, returns false instead of propagating.
         */
        fun copyToClipboard(context: Context, s: String): Boolean {
            try {
                val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("Label", s)
                cmb.setPrimaryClip(clip)
                return true
            } catch (e: Exception) {
                return false
            }
        }

        // Writes the stored ad configuration to the Download folder, debug mode only
        private fun dumpPolicyToFile(context: Context) {
            if (!AppLog.isDebug())
                return
            try {
                val fmt = StringBuilder()
                // A null byte array means no configuration is stored. The file is then still
                // written, but it is empty.
                val adc = PrefsHelper.get(App.getContext()).page("page_ads_configuration")
                    .getBytes("key_ads_configuration", null)
                if (adc != null) {
                    // The stored bytes are parsed as a nano protobuf message and printed as
                    // readable text. The .proto extension therefore holds text, not binary data.
                    val bmadc = UniAdsProto.AdsConfiguration.parseFrom(adc)
                    fmt.append("\n\nad configuration: \n")
                    fmt.append(MessageNanoPrinter.print(bmadc))
                }

                // The name uses the current time in milliseconds, so repeated dumps create
                // separate files instead of overwriting one.
                val fileName = "policy_" + System.currentTimeMillis() + ".proto"
                val fp =
                    File(Environment.getExternalStorageDirectory(), "Download/" + fileName)
                // use closes the writer even if write throws. Any failure here, including a parse
                // error above, skips the toast.
                FileWriter(fp).use { it.write(fmt.toString()) }
                Toast.makeText(context, "policy dumped: " + fp.absolutePath, Toast.LENGTH_SHORT)
                    .show()
            } catch (e: Exception) {
            }

        }

        fun openSettings(cxt: Context) {
            val i = Intent(cxt, SettingsActivity::class.java)
            // With FLAG_ACTIVITY_CLEAR_TOP, if a SettingsActivity is already in the task, the
            // activities above it are closed instead of stacking a second copy.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            cxt.startActivity(i)
        }

        fun openUniAdsTest(ctx: Context) {
            if (AppLog.isDebug()) {
                val i =
                    Intent(ctx, UniAdsTestActivity::class.java)
                ctx.startActivity(i)
            }
        }

        /**
         * Builds one text block of display metrics, build constants, version values, preference
         * flags and attribution. It shows the block in a dialog, and partway through it also
         * copies androidId to the clipboard.
         */
        fun showDeviceInfo(ctx: Context) {
            if (AppLog.isDebug()) {
                val androidId = DeviceUtil.getAndroidId(ctx)
                val deviceInfo = StringBuffer()
                val dm = ctx.resources.displayMetrics
                // The values come from the current Resources, so they reflect the present
                // orientation and any display scaling.
                deviceInfo.append("ScreenWidth:").append(dm.widthPixels).append("\n")
                deviceInfo.append("ScreenHeight:").append(dm.heightPixels).append("\n")
                deviceInfo.append("ScreenDensity:").append(dm.density).append("\n")
                deviceInfo.append("DensityDPI:").append(dm.densityDpi).append("\n")
                deviceInfo.append("VersionName:").append("1.0.220419.1338").append("\n")
                deviceInfo.append("VersionCode:").append(6).append("\n")
                deviceInfo.append("Channel:").append(ChannelUtil.getChannel()).append("\n")
                deviceInfo.append("GoogleADID:").append(DeviceUtil.getAndroidId(ctx)).append("\n")
                deviceInfo.append("UserDimen:").append(DeviceSettings.getUserDimen(ctx)).append("\n")
                deviceInfo.append("AndroidID:").append(androidId).append("\n")


                // The toast and log entry appear only when copyToClipboard returns true.
                if (copyToClipboard(ctx, androidId!!)) {
                    AppLog.log("quinn", "androidId:$androidId")
                    Toast.makeText(ctx, "拷贝androidId到剪切板成功!", Toast.LENGTH_LONG)
                        .show()
                }

                deviceInfo.append("Build.MANUFACTURER:").append(Build.MANUFACTURER).append("\n")
                deviceInfo.append("Build.MODEL:").append(Build.MODEL).append("\n")
                deviceInfo.append("Build.PRODUCT:").append(Build.PRODUCT).append("\n")
                deviceInfo.append("Build.VERSION.RELEASE:").append(Build.VERSION.RELEASE)
                    .append("\n")
                deviceInfo.append("Build.VERSION.SDK_INT:").append(Build.VERSION.SDK_INT)
                    .append("\n")
                deviceInfo.append("policy version code:")
                    .append(PolicyManager.get().getVersion()).append("\n")
                deviceInfo.append("AdPolicy Version Code:")
                    .append(UniAdsManager.getInstance().getVersion()).append("\n")
                // Both preference flags read as true when the key has never been written.
                deviceInfo.append("Re:")
                    .append(
                        PrefsHelper.get(App.getContext()).preferences
                            .getBoolean("key_is_verify", true)
                    ).append("\n")
                deviceInfo.append("pause_lazarus:")
                    .append(
                        PrefsHelper.get(App.getContext()).preferences
                            .getBoolean("key_pause_lazarus", true)
                    ).append("\n")

                // With no attribution, the line reads "Attribution media source:null", so the row
                // is always present.
                val attribution = AttributeUtil.getAttribution(ctx)
                if (null != attribution) {
                    deviceInfo.append("Attribution media source:")
                        .append(attribution.mediaSource).append("\n")
                } else {
                    deviceInfo.append("Attribution media source:")
                        .append("null").append("\n")
                }

                // strict_mode, disable_androidid and user_allowed are chained onto one builder
                // call, with a newline after each value.
                deviceInfo.append("strict_mode: ").append(DeviceSettings.isStrictMode(ctx))
                    .append("\n").append("disable_androidid: ")
                    .append(DeviceSettings.isDisableAndroidId(ctx)).append("\n").append("user_allowed: ")
                    .append(DeviceSettings.isUserAllowed(App.getApp().applicationContext)).append("\n")

                // setMessage accepts a CharSequence, so the StringBuffer is passed directly
                // without converting it to a String.
                AlertDialog.Builder(ctx).setMessage(deviceInfo).show()
            }
        }
    }
}
