/*
 * Shows scanned garbage entries in a RecyclerView, one GarbageListItemBinding row per
 * GarbageItemBean. setData replaces the whole backing list and redraws every row. onBindViewHolder
 * hands each bean to its holder's bind, and each holder forwards row taps to the one listener set
 * through setOnItemClickListener. bind takes the row name from the bean's name type, the icon from
 * a resource id or a drawable, and the check image and size color from isChecked.
 */
package app.clean.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.talvitor.server.ctsquick.R
import com.torsavio.library.common.utils.ClickUtils
import com.torsavio.library.function.clean.garbage.AppGarbageNameType
import com.torsavio.library.function.clean.garbage.GarbageInfoLevelOne
import com.torsavio.library.function.clean.garbage.GarbageItemBean
import databinding.GarbageListItemBinding

class CleanResultAdapter(cxt: Context) : RecyclerView.Adapter<CleanResultAdapter.GarbageViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(cxt)

    /**
     * This list is public and mutable. Changes made to it directly reach the RecyclerView only
     * after a notify call.
     */
    val items: MutableList<GarbageItemBean> = mutableListOf()

    private var listener : OnGarbageItemClickListener? = null

    override fun onBindViewHolder(holder: GarbageViewHolder, position: Int) {
        // An out-of-range position returns without binding, so the row keeps its previous content.
        if (position >= items.size) {
            return
        }
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GarbageViewHolder {
        val binding: GarbageListItemBinding = DataBindingUtil.inflate(
            inflater, R.layout.garbage_list_item, parent, false
        )
        return GarbageViewHolder(binding)
    }

    /**
     * The elements are copied into items, so later changes to dataList do not reach the adapter.
     * notifyDataSetChanged then rebinds every row.
     */
    fun setData(dataList: List<GarbageItemBean>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setOnItemClickListener(listener: OnGarbageItemClickListener) {
        this.listener = listener
    }

    inner class GarbageViewHolder constructor(private val binding: GarbageListItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.setOnClickListener(View.OnClickListener { v: View? ->
                if (ClickUtils.getInstance()!!.isFastClick(v)) return@OnClickListener
                listener?.onItemClick(this@GarbageViewHolder, adapterPosition)
            })
        }

        @SuppressLint("SetTextI18n")
        fun bind(itemBean: GarbageItemBean) {
            // A positive resource id sets the icon first. A non-null drawable below overrides it,
            // so the drawable wins when both are present.
            if (itemBean.getIconRes() > 0) {
                binding.ivIcon.setImageResource(itemBean.getIconRes())
            }

            val resources = itemView.resources

            when (itemBean.getNameType()) {
                AppGarbageNameType.SYSTEM_GARBAGE -> binding.tvName.text = resources.getString(R.string.system_text)
                AppGarbageNameType.OTHER_ADVERTISING_RUBBISH -> binding.tvName.text = resources.getString(R.string.other_advertising)
                AppGarbageNameType.ADVERTISING_FOR -> binding.tvName.text = itemBean.getLevelOne()?.extName + resources.getString(R.string.advertising)
                AppGarbageNameType.SYSTEM_CACHE -> binding.tvName.text = resources.getString(R.string.system_cache)
                AppGarbageNameType.MEMORY_CACHE -> binding.tvName.text = resources.getString(R.string.mem_cache_text)
                AppGarbageNameType.APK_NAME -> binding.tvName.text = itemBean.getLevelOne()?.extName
                // extName is treated as an archive file path, and the label comes from that
                // package's applicationInfo. If the archive cannot be read, or the type matches no
                // branch, tvName keeps its previous text.
                AppGarbageNameType.APP_NAME -> {
                    val levelOne: GarbageInfoLevelOne? = itemBean.getLevelOne()
                    levelOne?.extName?.let {
                        val info = itemView.context.packageManager.getPackageArchiveInfo(it, PackageManager.GET_ACTIVITIES)
                        if (info != null) binding.tvName.text = itemView.context.packageManager.getApplicationLabel(info.applicationInfo).toString()
                    }

                }
                else -> {
                }
            }

            // Null or empty size text leaves the previous size text in place.
            if (!TextUtils.isEmpty(itemBean.getSizeText())) {
                binding.tvSize.text = itemBean.getSizeText()
            }

            if (itemBean.getIcon() != null) {
                binding.ivIcon.setImageDrawable(itemBean.getIcon()!!)
            }

            binding.ivCheck.setImageResource(if (itemBean.isChecked()) R.drawable.common_selected else R.drawable.common_unselect)
            binding.tvSize.setTextColor(itemView.resources.getColor(if (itemBean.isChecked()) R.color.text_6979fc else R.color.text_999aaa))
        }

    }

}
