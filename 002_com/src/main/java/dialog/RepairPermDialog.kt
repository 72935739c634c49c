package dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talvitor.server.ctsquick.databinding.LbesecDialogPermRepairBinding

/**
 * Offers to repair a permission the user refused: the confirm button goes on to the settings, cancel gives up.
 * The listeners decide whether the dialog is dismissed.
 */
class RepairPermDialog(context: Context) : ConfirmDialog(context) {
    private lateinit var repairBinding: LbesecDialogPermRepairBinding

    override fun createContentView(parent: ViewGroup): View {
        repairBinding = LbesecDialogPermRepairBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        initDialog()
        return repairBinding.root
    }

    fun setOnCancelClickListener(listener: View.OnClickListener) {
        repairBinding.tvCancel.setOnClickListener(listener)
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) {
        repairBinding.tvConfirm.setOnClickListener(listener)
    }
}
