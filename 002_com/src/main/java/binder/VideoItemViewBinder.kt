package binder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.toast.SizeFormatter
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecVideoCleanItemLayoutBinding
import com.torsavio.library.common.widget.BindingViewHolder
import listener.ItemClickListener
import media.VideoItem
import java.io.File

/**
 * One cell of the short-video grid: a frame of the video, its size and its tick. A tap goes to the listener, then the
 * cell is drawn again with the item's new state.
 */
class VideoItemViewBinder(private val context: Context, private val listener: ItemClickListener<VideoItem>) :
    ItemViewBinder<VideoItem, BindingViewHolder<LbesecVideoCleanItemLayoutBinding>>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BindingViewHolder<LbesecVideoCleanItemLayoutBinding> {
        val binding = LbesecVideoCleanItemLayoutBinding.inflate(inflater, parent, false)
        return BindingViewHolder(binding.root, binding)
    }

    override fun onBindViewHolder(holder: BindingViewHolder<LbesecVideoCleanItemLayoutBinding>, item: VideoItem) {
        val binding = holder.e
        Glide.with(context).load(File(item.path)).into(binding.ivCover)
        binding.tvSize.text = SizeFormatter.formatSize(item.size, false)
        binding.ivCheckBox.setImageResource(
            if (item.isSelected) R.drawable.lbesec_checkbox_on else R.drawable.lbesec_checkbox_off
        )
        holder.itemView.setOnClickListener {
            val position = getPosition(holder)
            listener.onItemClick(item, position)
            adapter.notifyItemChanged(position)
        }
    }
}
