package b3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talvitor.server.ctsquick.databinding.DialogAccountLogoutBinding
import dialog.ConfirmDialog

/**
 * The account logout dialog of Settings. The app keeps no accounts, so the dialog says so and closes on 知道了.
 */
class LogoutDialog(context: Context) : ConfirmDialog(context) {

    override fun createContentView(parent: ViewGroup): View {
        val binding = DialogAccountLogoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.tvConfirm.setOnClickListener { dismiss() }
        return binding.root
    }
}
