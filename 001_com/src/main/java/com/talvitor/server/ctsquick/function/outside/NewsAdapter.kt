/*
 * Turns a list of news objects into RecyclerView rows that use one of two layouts. Entries whose
 * type is 3 get a row with up to three pictures, and every other entry gets a row with one
 * picture. setData replaces the adapter's own list and triggers a full rebind. getItemViewType
 * picks the view type for each position, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder hands the entry to that holder's bind. Both holders fill in the title, the
 * source and a relative time from formatTimeAgo, and they pass taps to the listener from
 * setListener unless ClickFilter reports a double click.
 */
package com.talvitor.server.ctsquick.function.outside

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talvitor.server.ctsquick.R
import app.toast.ClickFilter
import com.talvitor.server.ctsquick.databinding.LbesecItemFloatingNewsExpansionMultiPicLayoutBinding
import com.talvitor.server.ctsquick.databinding.LbesecItemFloatingNewsExpansionNormalLayoutBinding
import nano.News.newsObj
import java.util.Calendar
import java.util.Date
import viewext.hide
import viewext.show

/**
 * The context is used only to build the inflater; it is a plain constructor parameter, so the
 * adapter keeps no reference to it.
 */
class NewsAdapter (context: Context)  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * These are view-type codes whose exact values don't matter. onCreateViewHolder only
         * checks for equality with TYPE_MULTI_PIC and builds a single-picture row for any other
         * value.
         */
        private const val TYPE_SINGLE_PIC = 4
        private const val TYPE_MULTI_PIC = 6
    }

    /**
     * The adapter owns this list; setData copies entries into it, so later changes to the caller's
     * list don't reach the adapter.
     */
    private val newsList = mutableListOf<newsObj>()
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Stays null until setListener is called, and taps before then are ignored.
     */
    private var listener: NewsItemListener? = null

    override fun getItemViewType(position: Int): Int {
        // For an out-of-range position this falls back to the base view type, which
        // onCreateViewHolder builds as a single-picture row.
        if (position >= itemCount) return super.getItemViewType(position)
        val type = if (newsList[position].type == 3) TYPE_MULTI_PIC else TYPE_SINGLE_PIC
        return type
    }

    fun setListener(l: NewsItemListener) {
        listener = l
    }

    /**
     * Example: a timestamp 7,200 seconds old gives diff 7200, which fails the year and day checks
     * and passes diff > 3600, so the result is "2小时前". The comparisons are strict, so exactly 3600
     * seconds gives "60分前". A diff of 0 or 1, or a timestamp in the future (negative diff), falls
     * through to "刚刚". A year counts as 365 days, and division truncates, so 47 hours gives "1天前".
     */
    fun formatTimeAgo(timestamp: Long): String {
        val now = Calendar.getInstance().timeInMillis
        val date = Date(timestamp)
        // Converts milliseconds to whole seconds; integer division drops the remainder.
        val diff = (now - date.time) / 1000

        return when {
            diff > 31536000 -> {
                "${diff / 31536000}年前"
            }
            diff > 86400 -> {
                "${diff / 86400}天前"
            }
            diff > 3600 -> {
                "${diff / 3600}小时前"
            }
            diff > 60 -> {
                "${diff / 60}分前"
            }
            diff > 1 -> {
                "${diff}秒前"
            }
            else -> {
                "刚刚"
            }
        }
    }

    @MainThread
    fun setData(data: List<newsObj>) {
        // Clearing first means setData always replaces the contents and never appends, and an
        // empty list empties the adapter.
        newsList.clear()
        newsList += data
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, _position: Int) {
        val position = _position
        if (position >= itemCount) return
        // getItemViewType already chose the holder type, so these is-checks send each entry to the
        // bind of the holder that was created for it.
        if (holder is SinglePicViewHolder) {
            holder.bind(newsList[position])
        } else if(holder is MultiPicViewHolder) {
            holder.bind(newsList[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder{
        val holder = if (viewType == TYPE_MULTI_PIC){
            val binding: LbesecItemFloatingNewsExpansionMultiPicLayoutBinding = DataBindingUtil.inflate(
                inflater, R.layout.lbesec_item_floating_news_expansion_multi_pic_layout, parent, false
            )
            MultiPicViewHolder(binding)
        } else {
            val binding: LbesecItemFloatingNewsExpansionNormalLayoutBinding = DataBindingUtil.inflate(
                inflater, R.layout.lbesec_item_floating_news_expansion_normal_layout, parent, false
            )
            SinglePicViewHolder(binding)
        }
        return holder
    }

    override fun getItemCount(): Int = newsList.size

    fun isEmpty(): Boolean {
        return newsList.isEmpty()
    }

    inner class MultiPicViewHolder(private val binding: LbesecItemFloatingNewsExpansionMultiPicLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Holds the entry last bound to this holder. The click listener is installed once in init
         * and reads this field at tap time, so a recycled holder passes on whichever entry it
         * shows now. Nothing is sent before the first bind.
         */
        var newsItem : newsObj? = null
        init {
            binding.root.setOnClickListener{
                if (ClickFilter.getInstance().isDoubleClick(null)){
                    return@setOnClickListener
                }
                newsItem?.let{
                    listener?.onNewsClick(it)
                }
            }

        }

        fun bind(item: newsObj) {
            newsItem = item
            val res = binding.root.resources
            binding.tvNewsTitle.text = item.title
            binding.tvNewsSource.text = res.getString(R.string.comic_follow_number, item.source)
            binding.tvNewsTime.text = formatTimeAgo(item.publishTime)
            if (item.imageUrl != null && item.imageUrl.isNotEmpty()) {
                binding.groupPic.show()
                // A recycled holder can still show pictures from an earlier entry, so slots that
                // this entry's URLs won't reach are cleared first. For example, with two URLs only
                // ivNewsPic3 is cleared.
                if (item.imageUrl.size < 2) Glide.with(binding.ivNewsPic2).clear(binding.ivNewsPic2)
                if (item.imageUrl.size < 3) Glide.with(binding.ivNewsPic3).clear(binding.ivNewsPic3)
                item.imageUrl.forEachIndexed { index, string ->
                    if (index == 0) {
                        Glide.with(binding.ivNewsPic1)
                            .load(string)
                            .placeholder(R.drawable.bg_default)
                            .into(binding.ivNewsPic1)
                    } else if (index == 1) {
                        Glide.with(binding.ivNewsPic2)
                            .load(string)
                            .placeholder(R.drawable.bg_default)
                            .into(binding.ivNewsPic2)
                    } else {
                        // Every index from 2 upward targets ivNewsPic3, so with more than three
                        // URLs the later ones are all loaded into that same view.
                        Glide.with(binding.ivNewsPic3)
                            .load(string)
                            .placeholder(R.drawable.bg_default)
                            .into(binding.ivNewsPic3)
                    }
                }
            } else {
                binding.groupPic.hide()
            }

        }
    }
    inner class SinglePicViewHolder(private val binding: LbesecItemFloatingNewsExpansionNormalLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        var newsItem : newsObj? = null
        init {
            binding.root.setOnClickListener{
                if (ClickFilter.getInstance().isDoubleClick(null)) {
                    return@setOnClickListener
                }

                newsItem?.let{
                    listener?.onNewsClick(it)
                }

            }
        }

        fun bind(item: newsObj) {
            newsItem = item
            val res = binding.root.resources
            binding.tvNewsTitle.text = item.title
            binding.tvNewsSource.text = res.getString(R.string.comic_follow_number, item.source)
            binding.tvNewsTime.text = formatTimeAgo(item.publishTime)
            if (item.imageUrl != null && item.imageUrl.isNotEmpty()) {
                // This layout uses only the first URL and ignores any others.
                binding.ivNewsPic.show()
                Glide.with(binding.ivNewsPic)
                    .load(item.imageUrl[0])
                    .placeholder(R.drawable.bg_default)
                    .into(binding.ivNewsPic)
            } else {
                binding.ivNewsPic.hide()
            }
        }

    }
}
