/*
 * Asks before ticked files are deleted, built with their count and total size. The content text is
 * filled from those two values, and the two buttons are wired in the init block. The companion
 * confirm is the entry the file lists call.
 */
package com.talvitor.server.ctsquick.function.filemanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.toast.SizeFormatter
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecDialogDeleteConfirmLayoutBinding
import dialog.ConfirmDialog
import media.MediaFile

/**
 * Asks before the ticked files are deleted: "删除" runs [onConfirm], "取消" only closes.
 */
class DeleteConfirmDialog(
    context: Context,
    private val count: Int,
    private val size: Long,
    private val onConfirm: () -> Unit
) : ConfirmDialog(context) {
    /**
     * The init block reads this, so createContentView must already have run. That can only happen
     * from the ConfirmDialog constructor, since a superclass is constructed before this class's
     * init block.
     */
    private lateinit var contentBinding: LbesecDialogDeleteConfirmLayoutBinding

    override fun createContentView(parent: ViewGroup): View {
        contentBinding = LbesecDialogDeleteConfirmLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        initDialog()
        return contentBinding.root
    }

    init {
        contentBinding.tvContent.text = mContext.getString(
            R.string.fm_delete_confirm_content, count, SizeFormatter.formatSize(size, false)
        )
        contentBinding.tvCancel.setOnClickListener { dismiss() }
        // The dialog is dismissed before onConfirm runs the deletion.
        contentBinding.tvConfirm.setOnClickListener {
            dismiss()
            onConfirm()
        }
    }

    companion object {
        /** The delete button of the file lists: a toast when nothing is ticked, else this dialog before [delete]. */
        fun confirm(context: Context, selected: List<MediaFile>, delete: (List<MediaFile>) -> Unit) {
            // An empty selection shows a toast and no dialog.
            if (selected.isEmpty()) {
                Toast.makeText(context, R.string.fm_nothing_selected, Toast.LENGTH_SHORT).show()
                return
            }
            // Count, size and the delete call all use the same selected list, so the dialog
            // describes exactly the files passed to delete.
            DeleteConfirmDialog(context, selected.size, selected.sumOf { it.size }) { delete(selected) }.show()
        }
    }
}
