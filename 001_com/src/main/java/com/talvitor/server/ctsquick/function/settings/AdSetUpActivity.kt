/*
 * Shows an ad-settings screen with one on/off row whose state is read from AppSettings when the
 * screen is created. The state is written back on every change and reflected in the row's label
 * and switch image. A tap flips the state through updateSwitchState, which keeps the field, the UI
 * and the stored value in step, then logs the new state.
 */
package com.talvitor.server.ctsquick.function.settings

import android.content.Context
import android.content.Intent
import androidx.appcompat.content.res.AppCompatResources
import analytics.EventParams
import analytics.EventTracker
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityAdSetupBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import app.toast.AppSettings

class AdSetUpActivity : BaseActivity<BaseViewModel, LbesecActivityAdSetupBinding>() {
    /**
     * Defaults to false when the key was never stored; initView pushes this value through
     * updateSwitchState, which stores it again unchanged.
     */
    private var allowRecommend = AppSettings.getBoolean("is_show_allow_recommend_switch", false)

    override fun getBindLayout(): Int = R.layout.lbesec_activity_ad_setup

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        setupBackIcon()
        binding.backBtn.setOnClickListener {
            onBackClick()
        }
        updateSwitchState(allowRecommend)
        binding.switchContainer.setOnClickListener {
            onSwitchClick()
        }
        EventTracker.track("event_ad_config_page_show")
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onSwitchClick() {
        if (allowRecommend) {
            updateSwitchState(false)
        } else {
            updateSwitchState(true)
        }
        // Runs after updateSwitchState, so allowRecommend already holds the new state; turning the
        // switch on reports "on".
        trackSwitchEvent(allowRecommend)
    }

    private fun updateSwitchState(allow: Boolean) {
        if (allow) {
            // The format string takes the open or close word as its argument.
            binding.tvSwitchState.text =
                String.format(getString(R.string.setting_switch_text), getString(R.string.open))
            binding.imageSwitchState.setImageResource(R.drawable.switch_check)
        } else {
            binding.tvSwitchState.text =
                String.format(getString(R.string.setting_switch_text), getString(R.string.close))
            binding.imageSwitchState.setImageResource(R.drawable.switch_uncheck)
        }
        // The field is assigned after the UI update and then saved, so the view, the field and the
        // preference always match.
        allowRecommend = allow
        AppSettings.putBoolean("is_show_allow_recommend_switch", allowRecommend)
    }

    private fun trackSwitchEvent(isOpen: Boolean) {
        EventTracker.track(
            "event_ad_config_switch_click",
            EventParams()
                .put("state", if (isOpen) "on" else "off")
                .put("location", "setting")
                .build()
        )
    }

    private fun setupBackIcon() {
        // The dp_24 dimension in pixels, truncated to Int; setCompoundDrawablesRelative uses the
        // drawable's own bounds, so they must be set first.
        val size = resources.getDimension(R.dimen.dp_24).toInt()
        val navIcon = AppCompatResources.getDrawable(this, R.drawable.ic_nav_back)
        navIcon?.setBounds(0, 0, size, size)
        binding.backBtn.setCompoundDrawablesRelative(navIcon, null, null, null)
    }

    companion object {
        fun start(cxt: Context) {
            Intent(cxt, AdSetUpActivity::class.java).run {
                // With CLEAR_TOP, an existing instance in the task has the activities above it
                // cleared instead of a second copy being stacked.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                cxt.startActivity(this)
            }
        }
    }
}
