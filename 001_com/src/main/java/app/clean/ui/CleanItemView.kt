/*
 * Renders one row of the cleaning scan by inflating garbage_item into itself. bindItem sets the
 * row from a CleanItemBean: the type picks the icon and title, the numeric state picks which of
 * the scanning, size/check and finished views show, and the checked flag picks the check image and
 * the size color. setChecked changes only the scan-state image and the content background.
 * setCheckClickListener attaches taps to the check image only, so toggling the bean and rebinding
 * the row are the caller's job.
 */
package app.clean.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.talvitor.server.ctsquick.R
import com.torsavio.library.function.clean.garbage.CleanItemBean
import com.torsavio.library.function.clean.garbage.CleanItemType
import databinding.GarbageItemBinding

class CleanItemView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the layout is already a child of this FrameLayout when
     * the constructor finishes.
     */
    val binding: GarbageItemBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.garbage_item, this, true)

    fun setChecked(checked: Boolean) {
        binding.ivScanState.setImageResource(if (checked) R.drawable.trash_scan_selected else R.drawable.trash_scan_unselect)
        binding.layoutContent.setBackgroundResource(if (checked) R.drawable.garbage_checked_bg else R.drawable.garbage_unchecked_bg)
    }

    fun bindItem(itemBean: CleanItemBean) {
        val type = itemBean.getType()
        // A null type leaves the icon and title as they were last bound.
        if (type != null) {
            when (type) {
                CleanItemType.CACHE_GARBAGE -> {
                    binding.ivIcon.setImageResource(R.drawable.trash_icon_cache)
                    binding.tvTitle.text = resources.getString(R.string.item_cache_junk)
                }
                CleanItemType.AD_GARBAGE -> {
                    binding.ivIcon.setImageResource(R.drawable.trash_icon_ad)
                    binding.tvTitle.text = resources.getString(R.string.item_ad_junk)
                }
                CleanItemType.UNLOAD_RESIDUE -> {
                    binding.ivIcon.setImageResource(R.drawable.trash_icon_unload)
                    binding.tvTitle.text = resources.getString(R.string.item_unload)
                }
                CleanItemType.INSTALL_PACKAGE -> {
                    binding.ivIcon.setImageResource(R.drawable.trash_icon_install)
                    binding.tvTitle.text = resources.getString(R.string.item_install_package)
                }
                else -> {
                    binding.ivIcon.setImageResource(R.drawable.trash_icon_other)
                    binding.tvTitle.text = resources.getString(R.string.item_other)
                }
            }
        }

        // Size text is refreshed only in state 1. In other states tvSize is hidden below, so older
        // text is never visible.
        if (itemBean.getState() == 1) {
            binding.tvSize.text = resources.getString(R.string.element_size, itemBean.getSize())
        }

        // Each of these four views is tied to one state value. State 1 shows tvSize and ivCheck
        // and hides the other two. A value outside 0 to 2, such as 3, hides all four.
        binding.scanningView.visibility = if (itemBean.getState() == 0) View.VISIBLE else View.GONE
        binding.tvSize.visibility = if (itemBean.getState() == 1) View.VISIBLE else View.GONE
        binding.ivCheck.visibility = if (itemBean.getState() == 1) View.VISIBLE else View.GONE
        binding.finishedView.visibility = if (itemBean.getState() == 2) View.VISIBLE else View.GONE

        if (itemBean.isChecked()) {
            binding.tvSize.setTextColor(resources.getColor(R.color.text_6979fc))
            binding.ivCheck.setImageResource(R.drawable.common_selected)
        } else {
            binding.ivCheck.setImageResource(R.drawable.common_unselect)
            binding.tvSize.setTextColor(resources.getColor(R.color.text_999aaa))
        }
    }

    /**
     * Only the check image gets this listener, and passing null clears it.
     */
    fun setCheckClickListener(listener: OnClickListener?) {
        binding.ivCheck.setOnClickListener(listener)
    }

}
