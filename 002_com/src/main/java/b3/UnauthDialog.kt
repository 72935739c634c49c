package b3

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lbe.matrix.DeviceSettings
import com.talvitor.server.ctsquick.databinding.DialogUnauthBinding
import dialog.ConfirmDialog
import z7.PrivacyChecker

/**
 * The revoke dialog of Settings: on 确定撤回 the privacy consent is withdrawn (the record the splash checks and the
 * SDK's consent flag) and the app's screens close, so the next start asks for consent again.
 */
class UnauthDialog(context: Context) : ConfirmDialog(context) {

    override fun createContentView(parent: ViewGroup): View {
        val binding = DialogUnauthBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.tvCancel.setOnClickListener { dismiss() }
        binding.tvConfirm.setOnClickListener {
            dismiss()
            revokeConsent()
        }
        return binding.root
    }

    private fun revokeConsent() {
        val context = mContext
        context.getSharedPreferences(PrivacyChecker.PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PrivacyChecker.KEY_AGREED, false)
            .apply()
        DeviceSettings.setUserAllowed(context, false)
        (context as? Activity)?.finishAffinity()
    }
}
