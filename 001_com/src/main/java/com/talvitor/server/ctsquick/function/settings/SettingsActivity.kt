/*
 * Runs the settings screen, where each row logs a tracker event and then opens an in-app web page,
 * another activity, a dialog or a toast. initView sets the back icon, binds every click listener,
 * decides whether the ad settings row is shown and writes the app version into the footer label.
 * The companion object holds static helpers that other code can call without an instance: version
 * lookups, a launcher for this screen, and debug tools. The debug tools show device and ad-policy
 * details in a dialog and write them to text files under the Download directory. Each debug tool
 * checks its own debug flag and does nothing when that flag is off.
 */
package com.talvitor.server.ctsquick.function.settings

import analytics.EventTracker
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import base.AccelerateBinding
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.outside.NewsWebActivity
import com.talvitor.server.ctsquick.function.util.AppEnv
import com.google.protobuf.nano.MessageNanoPrinter
import com.lbe.attribute.AttributionClient
import com.lbe.matrix.MatrixConfig
import com.lbe.matrix.SystemInfo
import com.lbe.uniads.UniAds
import com.lbe.uniads.proto.nano.UniAdsProto
import com.jalritec.module_base.BaseApp
import com.jalritec.module_base.ChannelConfig
import com.simplemobiletools.commons.extensions.beGone
import com.simplemobiletools.commons.extensions.beVisible
import databinding.ActivitySettingsBinding
import dialogs.SettingsActionDialog
import dialogs.SettingsNoticeDialog
import policy.AdsInitializer
import prefs.PreferenceProvider
import privacy.PrivacyManager
import toast.SafeToast
import java.io.File
import java.io.FileWriter

/**
 * Left open so it can be subclassed. getLayoutId and getBindingClass give the base activity the
 * layout resource and the binding class object it asks for.
 */
open class SettingsActivity : BaseActivity<AccelerateBinding, ActivitySettingsBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initView() {
        initIconDrawable()
        bindClickListeners()

        // The %s placeholder is filled by getVersionName, so a failed package lookup shows that
        // method's fallback text instead of throwing.
        binding.tvVersion.text = "版本号:V%s".format(DebugHelper.getVersionName(this))
        // Anti-aliasing is switched on through each label's Paint. invalidate asks the view to
        // redraw with the changed paint.
        binding.tvServiceTerms.paint.isAntiAlias = true
        binding.tvPrivacyPolicy.paint.isAntiAlias = true
        binding.tvServiceTerms.invalidate()
    }

    private fun initIconDrawable() {
        // The dp_18 dimension is truncated to whole pixels and used as both the width and the
        // height of the icon.
        val iconWH = resources.getDimension(R.dimen.dp_18).toInt()
        // setBounds is required because setCompoundDrawablesRelative, unlike the
        // WithIntrinsicBounds variant, draws a drawable at the bounds it already has. If the
        // drawable resource is missing, iconBack is null and the back row simply has no icon.
        val iconBack = AppCompatResources.getDrawable(this, R.drawable.ic_settings_back)?.apply {
            setBounds(0, 0, iconWH, iconWH)
        }

        // Relative placement puts the icon on the start side, so it moves to the right in
        // right-to-left layouts.
        binding.tvBack.setCompoundDrawablesRelative(iconBack, null, null, null)
    }

    /**
     * Each row forwards to its own private handler. Tapping the version label opens the ads test
     * screen, which only starts when AppEnv.isDebug is true.
     */
    private fun bindClickListeners() {
        binding.tvBack.setOnClickListener { onBackClick() }
        binding.tvServiceTerms.setOnClickListener { onServicePolicyClick() }
        binding.tvPrivacyPolicy.setOnClickListener { onPrivacyPolicyClick() }
        binding.tvRenew.setOnClickListener { onRenewClick() }
        binding.tvAppPermission.setOnClickListener { onAppPermissionClick() }
        binding.tvCollectInfo.setOnClickListener { onPersonalInfoClick() }
        binding.tvThirdPartyService.setOnClickListener { onThirdPartyClick() }
        binding.tvFeedback.setOnClickListener { onFeedbackClick() }
        binding.tvPrivacySetting.setOnClickListener { onPrivacySetClick() }
        binding.debugEntry.setOnClickListener { onDebugClick() }
        binding.tvVersion.setOnClickListener { onUniAdsTestClick() }
        binding.tvNotice.setOnClickListener { onFirstDialogClick() }
        binding.tvAction.setOnClickListener { onSecondDialogClick() }

        // Runs once, while the view is built, so the row's visibility does not change while this
        // screen is open.
        updateSettingVisibility()
    }

    private fun updateSettingVisibility() {
        // Only the primary and secondary channels show the ad settings row and its divider line.
        if (!ChannelConfig.isPrimaryChannel() && !ChannelConfig.isSecondaryChannel()) {
            binding.viewLine1.beGone()
            binding.tvUseSetting.beGone()
            binding.tvUseSetting.setOnClickListener { onAdSetUpFallbackClick() }
        } else {
            binding.viewLine1.beVisible()
            binding.tvUseSetting.beVisible()
            binding.tvUseSetting.setOnClickListener {
                onAdSetUpClick()
            }
        }
    }

    private fun onBackClick() {
        // Hands off to the activity's normal back handling, so the on-screen back row behaves like
        // the system back key.
        onBackPressed()
    }

    private fun onServicePolicyClick() {
        EventTracker.onEvent("event_service_policy_click")
        // The URL and title both come from string resources here, while the permission,
        // personal-info and third-party rows below pass fixed titles.
        openWebPage(getString(R.string.terms_of_service_page_url), getString(R.string.service_terms))
    }

    private fun onPrivacyPolicyClick() {
        EventTracker.onEvent("event_privacy_policy_click")
        openWebPage(getString(R.string.privacy_policy_page_url), getString(R.string.privacy_policy))
    }

    private fun onRenewClick() {
        EventTracker.onEvent("event_renew_click")
        // This row does nothing except log the event and show the renew string as a long toast.
        SafeToast.makeText(this, R.string.renew, Toast.LENGTH_LONG).show()
    }

    private fun onAppPermissionClick() {
        EventTracker.onEvent("event_application_authority_click")
        openWebPage(getString(R.string.app_permission_page_url), "应用权限")
    }

    private fun onPersonalInfoClick() {
        EventTracker.onEvent("event_individual_information_click")
        openWebPage(getString(R.string.collect_user_info_page_url), "收集个人信息说明")
    }

    private fun onThirdPartyClick() {
        EventTracker.onEvent("event_third_party_service_click")
        openWebPage(getString(R.string.third_part_server_page_info), "第三方服务列表")
    }

    private fun onFeedbackClick() {
        EventTracker.onEvent("event_setting_feedback_click")
        FeedbackActivity.start(this)
    }

    private fun onPrivacySetClick() {
        EventTracker.onEvent("event_setting_privacy_set_click")
        PermissionsSettingActivity.start(this)
    }

    /**
     * Runs both debug dumps in turn. Each returns without effect when its own flag is off.
     */
    private fun onDebugClick() {
        DebugHelper.dumpPolicy(this)
        DebugHelper.showDeviceInfo(this)
    }

    private fun onAdSetUpClick() {
        EventTracker.onEvent("event_ad_config_click")
        AdSetUpActivity.start(this)
    }

    /**
     * Sends the same event and opens the same screen as onAdSetUpClick. It is bound only while the
     * row is hidden.
     */
    private fun onAdSetUpFallbackClick() {
        EventTracker.onEvent("event_ad_config_click")
        AdSetUpActivity.start(this)
    }

    private fun onUniAdsTestClick() {
        DebugHelper.openUniAdsTest(this)
    }

    private fun onFirstDialogClick() {
        SettingsNoticeDialog(this).show()
    }

    private fun onSecondDialogClick() {
        SettingsActionDialog(this).show()
    }


    /**
     * The single place that launches the web screen. Note that NewsWebActivity.open takes the
     * title before the url, the reverse of this method's parameters.
     */
    private fun openWebPage(url: String, title: String) {
        NewsWebActivity.open(this, title, url, true)
    }

    override fun getBindingClass(): Class<AccelerateBinding> {
        return AccelerateBinding::class.java
    }

    /**
     * Because the companion is named DebugHelper, callers can reach these members as
     * SettingsActivity.DebugHelper or directly on SettingsActivity. The private members can only
     * be called from this class.
     */
    companion object DebugHelper {
        /**
         * Reads versionName from this app's own package info. Any exception during the lookup
         * yields the fixed fallback string.
         */
        fun getVersionName(context: Context): String {
            return try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: Exception) {
                "unknown_version_name"
            }
        }

        /**
         * Reads the int versionCode field. A failed lookup returns -1, which also ends up in the
         * device-info file name.
         */
        fun getVersionCode(context: Context): Int {
            return try {
                return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            } catch (e: Exception) {
                -1
            }
        }

        /**
         * Only when ChannelConfig.isDebugBuild is true, this builds a plain-text report and shows
         * it in a dialog, then writes it to a file. The file goes in the public Download
         * directory, named from the app label and version code. For example, a label X with
         * version code 12 gives X(12).txt. FileWriter truncates an existing file of that name.
         */
        private fun showDeviceInfo(context: Context) {
            if (ChannelConfig.isDebugBuild()) {
                val sb = StringBuffer()
                val dm = context.resources.displayMetrics
                val appName = context.getString(context.applicationInfo.labelRes)
                // attr may be null; the attribution line further down prints the word null in that
                // case.
                val attr = AttributionClient.getAttribution(context)
                sb.append("App: ").append(appName).append("(").append(context.packageName)
                    .append(")\n\n")
                sb.append("VersionName: ").append(getVersionName(context)).append("\n")
                sb.append("VersionCode: ").append(getVersionCode(context)).append("\n")
                sb.append("Channel: ").append(ChannelConfig.getChannel()).append("\n")
                sb.append("UserDimen: ").append(MatrixConfig.getUserDimen(context)).append("\n")
                sb.append("CommitHash: ").append("1f89c737af765b0e6295b566acf5a22d67ace43a").append("\n")
                sb.append("\n")
                sb.append("OAID: ").append(SystemInfo.getOaid(context)).append("\n")
                sb.append("AndroidID: ").append(SystemInfo.getAndroidId(context)).append("\n")
                sb.append("GoogleADID: ").append(SystemInfo.getAndroidId(context)).append("\n")
                sb.append("\n")
                sb.append("Policy: ").append(AdsInitializer.getInstance().getPolicy()).append("\n")
                sb.append("AD Policy: ").append(UniAds.getManager().getAdsPolicy()).append("\n")
                // Both preference reads default to true when the key was never written, so a fresh
                // install reports these flags as true.
                sb.append("审核模式: ").append(PreferenceProvider.getInstance(context).getDefaultPreferences().getBoolean("key_is_verify", true)).append("\n")
                sb.append("严格模式: ").append(MatrixConfig.isStrictMode(context)).append("\n")
                sb.append("DisableAndroidID: ").append(MatrixConfig.isAndroidIdDisabled(context)).append("\n")
                sb.append("Pause_lazarus: ").append(PreferenceProvider.getInstance(context).getDefaultPreferences().getBoolean("key_pause_lazarus", true)).append("\n")
                // needAgreePrivacy is negated, so this line reads true once the user has agreed.
                sb.append("同意隐私协议: ").append(!PrivacyManager.needAgreePrivacy(context)).append("\n")
                sb.append("归因: ").append(attr?.source ?: "null").append("\n")
                sb.append("\n")
                sb.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n")
                sb.append("Model: ").append(Build.MODEL).append("\n")
                sb.append("Product: ").append(Build.PRODUCT).append("\n")
                sb.append("Version.RELEASE: ").append(Build.VERSION.RELEASE).append("\n")
                sb.append("Version.SDK_INT: ").append(Build.VERSION.SDK_INT).append("\n")
                sb.append("\n")
                sb.append("ScreenWidth: ").append(dm.widthPixels).append("\n")
                sb.append("ScreenHeight: ").append(dm.heightPixels).append("\n")
                sb.append("ScreenDensity: ").append(dm.density).append("\n")
                sb.append("DensityDPI: ").append(dm.densityDpi).append("\n")

                // The TextView sits inside a LinearLayout because the LinearLayout.LayoutParams
                // margins only apply inside a LinearLayout parent. Here that means 16 dp on the
                // sides and bottom and 24 dp on top.
                val container = LinearLayout(context)
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                val sideMargin = SystemInfo.dpToPx(context, 16)
                val topMargin = SystemInfo.dpToPx(context, 24)
                val lineSpace = SystemInfo.dpToPx(context, 3).toFloat()
                lp.setMargins(sideMargin, topMargin, sideMargin, sideMargin)
                val tv = TextView(context)
                tv.text = sb.toString()
                // Selectable text lets the values be copied out of the dialog.
                tv.setTextIsSelectable(true)
                // Adds 3 dp of extra space between lines while keeping the line-height multiplier
                // at 1.
                tv.setLineSpacing(lineSpace, 1f)
                tv.layoutParams = lp
                container.addView(tv)

                AlertDialog.Builder(context)
                    .setView(container)
                    .show()


                // The dialog is already shown before this point, so a storage or permission error
                // here only prints a stack trace.
                try {
                    val deviceInfoFile =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + "/$appName(${
                            getVersionCode(context)
                        }).txt"
                    // use closes the writer even when write throws.
                    FileWriter(deviceInfoFile).use { fw ->
                        fw.flush()
                        fw.write(sb.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        }

        /**
         * Only when AppEnv.isDebug is true, this reads the stored ads configuration bytes from the
         * preference page and parses them as a nano protobuf message. It then writes the printed
         * text form to a new file in Download and toasts its path. Parse and write failures are
         * both swallowed.
         */
        private fun dumpPolicy(context: Context) {
            if (AppEnv.isDebug()) {
                try {
                    val sb = StringBuilder()

                    val configBytes = PreferenceProvider.getInstance(BaseApp.getApp())
                        .getPage("page_ads_configuration")
                        .getBytes("key_ads_configuration", null)

                    // With no stored bytes nothing is appended, but the file is still written,
                    // empty.
                    if (configBytes != null) {
                        val config = UniAdsProto.AdsConfiguration.parseFrom(configBytes)
                        sb.appendLine()
                        sb.appendLine()
                        sb.appendLine("ad configuration: ")
                        sb.append(MessageNanoPrinter.print(config))
                    }


                    // The millisecond timestamp gives each dump its own file name, so earlier
                    // dumps are kept. The file holds the printed text, not the binary message.
                    val fn = "policy_${System.currentTimeMillis()}.proto"
                    val fp = File(Environment.getExternalStorageDirectory(), "Download/$fn")


                    FileWriter(fp).use { it.write(sb.toString()) }

                    Toast.makeText(context, "policy dumped: ${fp.absolutePath}", Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    // the dump is best effort only
                }
            }
        }


        /**
         * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this screen to the front and
         * finishes the activities above it, instead of stacking a second copy.
         */
        fun openSettings(cxt: Context) {
            cxt.startActivity(
                Intent(cxt, SettingsActivity::class.java)
                    .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP }
            )
        }

        fun openUniAdsTest(ctx: Context) {
            // Outside debug builds this returns without starting anything.
            if (AppEnv.isDebug()) {
                ctx.startActivity(Intent(ctx, UniAdsTestActivity::class.java))
            }
        }
    }
}
