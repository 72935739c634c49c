/*
 * Shows three permission rows whose status text and color come from PermissionChecker. Each row
 * has a button that opens this app's system details page with request code 1. A charge-protection
 * switch is stored under "charge_protect_mode": turning it on saves at once, while turning it off
 * goes through PermissionDialog and saves only on confirm. Row states are refreshed in initView,
 * after permission results and on return from settings.
 */
package com.talvitor.server.ctsquick.function.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import analytics.EventTracker
import base.AccelerateBinding
import base.BaseActivity
import com.talvitor.server.ctsquick.R
import com.torsavio.library.common.utils.PermissionChecker
import com.torsavio.library.common.utils.PreferenceUtils
import com.jalritec.module_base.BaseApp
import databinding.ActivityPermissionsSettingBinding
import popup.PermissionDialog
import preference.PreferenceProvider

class PermissionsSettingActivity : BaseActivity<AccelerateBinding, ActivityPermissionsSettingBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_permissions_setting

    override fun getViewModelClass(): Class<AccelerateBinding> = AccelerateBinding::class.java

    override fun initView() {
        setupBackIcon()
        bindClicks()
        updatePermissionStates()
        // A missing key reads as false, so the switch starts unchecked.
        val isChargeModeOpen = PreferenceUtils.getBoolean("charge_protect_mode", false)
        binding.ivUsageAccess.setImageResource(
            if (isChargeModeOpen) R.drawable.switch_check else R.drawable.switch_uncheck
        )
        val provider = PreferenceProvider.getInstance(BaseApp.getContext())
        // If getPreferences returns null, run is skipped and the charge-protection row keeps its
        // layout visibility.
        provider.getPreferences()?.run {
            // Defaults to true, so the row is also hidden when the key was never stored.
            if (getBoolean("key_is_verify", true)) {
                binding.chargeProtect.visibility = View.GONE
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Status rows are refreshed here, on return from app settings, and in initView.
        updatePermissionStates()
        EventTracker.trackPermissionResult()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1, used by openAppSettings, refreshes the rows; resultCode is not
        // checked, so states are re-read however settings was left.
        if (requestCode == 1) {
            updatePermissionStates()
        }
    }

    private fun bindClicks() {
        binding.backBtn.setOnClickListener {
            onBackClick()
        }
        // All three row buttons lead to the same settings page.
        binding.tvOpen.setOnClickListener {
            onOpenSettingsClick()
        }
        binding.tvAccessOpen.setOnClickListener {
            onGrantClick()
        }
        binding.tvUsageAccessOpen.setOnClickListener {
            onRequestClick()
        }
        binding.ivUsageAccess.setOnClickListener {
            onChargeProtectClick()
        }
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onOpenSettingsClick() {
        openAppSettings()
    }

    private fun onGrantClick() {
        openAppSettings()
    }

    private fun onRequestClick() {
        openAppSettings()
    }

    private fun onChargeProtectClick() {
        // newValue is the opposite of the stored value: off to on saves at once, while on to off
        // needs confirmation.
        val newValue = !PreferenceUtils.getBoolean("charge_protect_mode", false)
        if (!newValue) {
            showProtectDialog()
        } else {
            PreferenceUtils.putBoolean("charge_protect_mode", newValue)
            // newValue is always true in this branch, so the checked image is set.
            binding.ivUsageAccess.setImageResource(
                if (newValue) R.drawable.switch_check else R.drawable.switch_uncheck
            )
        }
    }

    private fun showProtectDialog() {
        PermissionDialog(this).apply {
            // Inside apply, this is the dialog, which is passed along so the confirm handler can
            // dismiss it.
            setConfirmListener { onProtectDialogConfirm(this) }
            show()
        }
    }

    private fun onProtectDialogConfirm(dialog: PermissionDialog) {
        dialog.dismiss()
        // Without a confirm, the stored value and the switch image stay on.
        PreferenceUtils.putBoolean("charge_protect_mode", false)
        binding.ivUsageAccess.setImageResource(R.drawable.switch_uncheck)
    }

    private fun updatePermissionStates() {
        // Each of the three rows follows the same rule: granted shows the "on" string and color,
        // otherwise the off string and color.
        if (PermissionChecker.isFirstGranted()) {
            binding.tvAccessStatus.run {
                setText(R.string.accessibility_status_on)
                setTextColor(resources.getColor(R.color.charge_dialog_on_bg))
            }
        } else {
            binding.tvAccessStatus.run {
                setText(R.string.accessibility_status)
                setTextColor(resources.getColor(R.color.permission_off))
            }
        }
        if (PermissionChecker.isSecondGranted()) {
            binding.tvGrantStatus.run {
                setText(R.string.accessibility_status_on)
                setTextColor(resources.getColor(R.color.charge_dialog_on_bg))
            }
        } else {
            binding.tvGrantStatus.run {
                setText(R.string.accessibility_status)
                setTextColor(resources.getColor(R.color.permission_off))
            }
        }
        if (PermissionChecker.isThirdGranted()) {
            binding.tvUsageAccessStatus.run {
                setText(R.string.accessibility_status_on)
                setTextColor(resources.getColor(R.color.charge_dialog_on_bg))
            }
        } else {
            binding.tvUsageAccessStatus.run {
                setText(R.string.accessibility_status)
                setTextColor(resources.getColor(R.color.permission_off))
            }
        }
    }

    private fun openAppSettings() {
        Intent().run {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // A package URI with this app's name opens its own details page.
            data = Uri.fromParts("package", packageName, null)
            // Request code 1 is the one onActivityResult checks before refreshing.
            startActivityForResult(this, 1)
        }
    }

    private fun setupBackIcon() {
        val size = resources.getDimension(R.dimen.dp_24).toInt()
        val navIcon = AppCompatResources.getDrawable(this, R.drawable.ic_nav_back)
        navIcon?.setBounds(0, 0, size, size)
        binding.backBtn.setCompoundDrawablesRelative(navIcon, null, null, null)
    }

    companion object {
        fun start(cxt: Context) {
            Intent(cxt, PermissionsSettingActivity::class.java).run {
                // With CLEAR_TOP, an existing instance in the task is brought forward with the
                // activities above it cleared.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                cxt.startActivity(this)
            }
        }
    }
}
