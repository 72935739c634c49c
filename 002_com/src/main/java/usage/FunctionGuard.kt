package usage

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecDialogExitCleanBinding
import com.talvitor.server.ctsquick.databinding.LbesecDialogExitVirusBinding
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity

/**
 * The functions the main screen offers once more when the user backs out of it: 0 the garbage
 * clean and 1 the antivirus scan, each only while its scan is due again. Each is offered once per
 * reload.
 */
class FunctionGuard private constructor() {

    interface Listener {
        fun onCancel(which: Int)

        fun onConfirm(which: Int)
    }

    private val pending = ArrayList<Int>()

    fun clearPendingState() {
        pending.clear()
    }

    fun reloadState() {
        pending.clear()
        if (ObvaLioActivity.isScanExpired()) pending.add(FUNCTION_GARBAGE)
        if (AntiVirusActivity.isScanDue()) pending.add(FUNCTION_ANTIVIRUS)
    }

    /**
     * The next function to offer, or -1 when none is left.
     */
    fun getPendingFunction(): Int = pending.firstOrNull() ?: -1

    /**
     * Shows the dialog of one function; from then on it is no longer pending.
     */
    fun showFunctionDialog(activity: Activity, which: Int, listener: Listener) {
        pending.remove(which)
        val dialog = Dialog(activity)
        val binding: ViewDataBinding
        val cancel: View
        val confirm: View
        if (which == FUNCTION_GARBAGE) {
            val b = DataBindingUtil.inflate<LbesecDialogExitCleanBinding>(
                activity.layoutInflater, R.layout.lbesec_dialog_exit_clean, null, false
            )
            binding = b
            cancel = b.tvCancel
            confirm = b.tvConfirm
        } else {
            val b = DataBindingUtil.inflate<LbesecDialogExitVirusBinding>(
                activity.layoutInflater, R.layout.lbesec_dialog_exit_virus, null, false
            )
            binding = b
            cancel = b.tvCancel
            confirm = b.tvConfirm
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cancel.setOnClickListener {
            dialog.dismiss()
            listener.onCancel(which)
        }
        confirm.setOnClickListener {
            dialog.dismiss()
            listener.onConfirm(which)
        }
        dialog.show()
    }

    companion object {
        const val FUNCTION_GARBAGE = 0
        const val FUNCTION_ANTIVIRUS = 1

        private val instance = FunctionGuard()

        fun getInstance(): FunctionGuard? = instance
    }
}
