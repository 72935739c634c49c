/*
 * Drives WxCleanViewModel. initView wires the click handlers and observers and only then calls
 * startScan. Each groupsLiveData emission replaces groups and redraws the rows and the size
 * figures. A row tap flips isSelected on the JunkGroup object from that emitted list, then reads
 * getSelectedSize from the view model for the clean button. The button calls cleanSelected only
 * when that size is above zero. The cleanedSizeLiveData emission that follows opens the finish
 * page with the cleaned size and finishes the activity.
 */
package com.talvitor.server.ctsquick.function.clean.wechat

import analytics.EventTracker
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toast.SizeFormatter
import app.toast.Toaster
import com.lbe.matrix.ActivityUtils
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFragmentWxCleanLayoutBinding
import com.talvitor.server.ctsquick.databinding.LbesecWxCleanItemLayoutBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.widget.BindingViewHolder
import com.torsavio.library.function.clean.wechat.WxCleanViewModel

/**
 * The WeChat cleaner's page: what WeChat keeps on storage, by kind with sizes; the user ticks kinds and cleans them,
 * then the finish page shows the size cleaned.
 */
class WxCleanFragment : BaseFragment<WxCleanViewModel, LbesecFragmentWxCleanLayoutBinding>() {
    /**
     * Set first in initView, before any click or event can read it.
     */
    private lateinit var source: String
    private val groups = ArrayList<WxCleanViewModel.JunkGroup>()
    private val adapter = GroupAdapter()

    override fun getBindLayout(): Int = R.layout.lbesec_fragment_wx_clean_layout

    override fun getViewModelClass(): Class<WxCleanViewModel> = WxCleanViewModel::class.java

    override fun initView() {
        // A missing or null "source" argument becomes "feature", the key newInstance writes.
        source = arguments?.getString("source") ?: "feature"
        ActivityUtils.setStatusBarPaddingTop(binding.inTitleLayout.root)
        binding.inTitleLayout.tvTitle.setText(R.string.wx_clean_title)
        // The back arrow acts only when the host is WxCleanActivity; under any other host it does
        // nothing.
        binding.inTitleLayout.ivBack.setOnClickListener { (activity as? WxCleanActivity)?.showDeterrentDialog() }
        binding.recycler.layoutManager = LinearLayoutManager(context)
        binding.recycler.adapter = adapter
        binding.tvClean.setOnClickListener {
            EventTracker.track("event_wechat_clean_click", "source", source)
            // The test is on bytes, not ticks: groups ticked with a size of 0 still get the toast.
            if (viewModel.getSelectedSize() > 0) {
                // Disabled so a second tap cannot start another clean; nothing here enables it
                // again, because the completion path finishes the activity.
                binding.tvClean.isEnabled = false
                viewModel.cleanSelected()
            } else {
                Toaster.showToastAsync(context, "没有选中文件")
            }
        }
        viewModel.groupsLiveData.observe(viewLifecycleOwner) {
            groups.clear()
            groups.addAll(it)
            adapter.notifyDataSetChanged()
            showSizes()
        }
        viewModel.cleanedSizeLiveData.observe(viewLifecycleOwner) { showComplete(it) }
        EventTracker.track("event_wechat_clean_page_show", "source", source)
        // The scan starts only after both observers are registered.
        viewModel.startScan()
    }

    private fun showSizes() {
        // The big figure is the total of all groups, ticked or not, while the button shows only
        // the selected size. formatSizeParts returns the number at index 0 and the unit at index
        // 1.
        val total = SizeFormatter.formatSizeParts(groups.sumOf { it.size }, false)
        binding.tvSize.text = total[0]
        binding.tvUnit.text = total[1]
        binding.tvClean.text =
            getString(R.string.wx_clean_action) + " " + SizeFormatter.formatSize(viewModel.getSelectedSize(), false)
    }

    private fun showComplete(cleaned: Long) {
        val parts = SizeFormatter.formatSizeParts(cleaned, false)
        // If the activity is no longer alive when the cleaned size arrives, the finish page is
        // skipped and nothing else happens.
        if (ActivityUtils.isAlive(activity)) {
            NewRecommandActivity.launchPage(
                requireActivity(), getString(R.string.wx_clean_title), "成功清理", parts[0], parts[1],
                RecommendType.WX_CLEAN, "event_wechat_clean_finish_page_show", source,
                "event_wechat_clean_finish_page_close"
            )
            requireActivity().finish()
        }
    }

    private inner class GroupAdapter : RecyclerView.Adapter<BindingViewHolder<LbesecWxCleanItemLayoutBinding>>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<LbesecWxCleanItemLayoutBinding> {
            val item = LbesecWxCleanItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BindingViewHolder(item.root, item)
        }

        override fun getItemCount(): Int = groups.size

        @SuppressLint("NotifyDataSetChanged")
        override fun onBindViewHolder(holder: BindingViewHolder<LbesecWxCleanItemLayoutBinding>, position: Int) {
            val group = groups[position]
            holder.e.tvTitle.text = group.name
            holder.e.tvSize.text = SizeFormatter.formatSize(group.size, false)
            holder.e.ivCheckBox.setImageResource(
                if (group.isSelected) R.drawable.lbesec_checkbox_on else R.drawable.lbesec_checkbox_off
            )
            holder.itemView.setOnClickListener {
                // Flips the flag on the shared JunkGroup itself; showSizes then asks the view
                // model for the new selected size.
                group.isSelected = !group.isSelected
                // bindingAdapterPosition is read at click time, so it stays correct if the row
                // moved after binding.
                notifyItemChanged(holder.bindingAdapterPosition)
                showSizes()
            }
        }
    }

    companion object {
        /**
         * Puts the source under "source", the key initView reads back.
         */
        fun newInstance(source: String): WxCleanFragment {
            val fragment = WxCleanFragment()
            fragment.arguments = Bundle().apply { putString("source", source) }
            return fragment
        }
    }
}
