/*
 * Collects feedback text and an email address. The submit button switches between gray and normal
 * backgrounds as either field changes. On submit, both fields and the network are checked in turn;
 * if all pass, a success toast is shown and the screen closes after 500 ms.
 */
package com.talvitor.server.ctsquick.function.settings

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.content.res.AppCompatResources
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityFeedbackBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import app.toast.Toaster
import network.NetworkUtils

class FeedbackActivity : BaseActivity<BaseViewModel, LbesecActivityFeedbackBinding>() {
    /**
     * One watcher instance is attached to both fields, so an edit in either recomputes the button
     * from both.
     */
    private val textWatcher = ButtonStateWatcher()

    override fun getBindLayout(): Int = R.layout.lbesec_activity_feedback

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        setupBackIcon()
        binding.backBtn.setOnClickListener {
            onBackClick()
        }
        binding.submitBtn.setOnClickListener {
            // validateInput shows its own toast on failure, so the click returns here without
            // further feedback.
            if (!validateInput()) return@setOnClickListener
            finishAfterDelay()
        }
        binding.etContent.addTextChangedListener(textWatcher)
        binding.etEmail.addTextChangedListener(textWatcher)
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun validateInput(): Boolean {
        // Checks run in order (content, email, network), and only the first failure is reported.
        if (TextUtils.isEmpty(binding.etContent.text)) {
            Toaster.showToast(this, R.string.feedback_error_content)
            return false
        }
        // Only emptiness is checked; the address format is not.
        if (TextUtils.isEmpty(binding.etEmail.text)) {
            Toaster.showToast(this, R.string.feedback_error_email)
            return false
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toaster.showToast(this, R.string.network_error)
            return false
        }
        return true
    }

    private fun finishAfterDelay() {
        binding.root.postDelayed({
            // Skips the toast and close when the activity is already finishing within the 500 ms
            // delay, for example after a back press.
            if (isFinishing) return@postDelayed
            Toaster.showToast(this, R.string.feedback_success)
            // Closes the screen through the normal back handling.
            onBackPressed()
        }, 500)
    }

    private fun setupBackIcon() {
        val size = resources.getDimension(R.dimen.dp_24).toInt()
        val navIcon = AppCompatResources.getDrawable(this, R.drawable.ic_nav_back)
        navIcon?.setBounds(0, 0, size, size)
        binding.backBtn.setCompoundDrawablesRelative(navIcon, null, null, null)
    }

    companion object {
        fun start(cxt: Context) {
            Intent(cxt, FeedbackActivity::class.java).run {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                cxt.startActivity(this)
            }
        }
    }

    inner class ButtonStateWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Gray only when both fields are empty; one filled field already gives the active
            // background, while validateInput still requires both.
            if (binding.etContent.text.isNullOrEmpty() && binding.etEmail.text.isNullOrEmpty()) {
                binding.submitBtn.background = getDrawable(R.drawable.shape_feedback_btn_bg_gray)
            } else {
                binding.submitBtn.background = getDrawable(R.drawable.shape_feedback_btn_bg)
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }
}
