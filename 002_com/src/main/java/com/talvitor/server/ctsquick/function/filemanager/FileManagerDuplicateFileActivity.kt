/*
 * Asks FileDataProvider to load duplicate groups and observes the result. For each group it adds
 * its own RecyclerView to llGroups, with a MultiTypeAdapter that holds the header and then the
 * group's items. Ticks live on DuplicateGroup.isSelected and ImageVideoItem.isSelected. The
 * listeners flip these flags, and refresh redraws only the touched group's adapter plus the delete
 * label. Delete gathers ticked files from all groups and sends them through
 * DeleteConfirmDialog.confirm to the view model.
 */
package com.talvitor.server.ctsquick.function.filemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filemanager.FileDataProvider
import app.toast.SizeFormatter
import com.drakeet.multitype.MultiTypeAdapter
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityDuplicateFileBinding
import com.talvitor.server.ctsquick.function.filemanager.viewitem.DuplicateContentViewBinder
import com.talvitor.server.ctsquick.function.filemanager.viewitem.DuplicateTopViewBinder
import com.torsavio.library.common.base.BaseActivity
import listener.ItemClickListener
import model.DuplicateGroup
import model.ImageVideoItem

/**
 * Files with the same content, one block per md5 group: the group's header, then its files oldest
 * first (the oldest is marked "推荐保留"). The header's "自动选择" ticks every copy but the oldest,
 * "取消选择" clears the group; a tap on a file ticks it. The ticked files are deleted after
 * DeleteConfirmDialog.
 */
class FileManagerDuplicateFileActivity : BaseActivity<FileManagerViewModel, LbesecActivityDuplicateFileBinding>() {
    private val groups = ArrayList<DuplicateGroup>()
    /**
     * Looked up by the group object the listeners receive, so refresh reaches that group's adapter
     * alone.
     */
    private val adapters = HashMap<DuplicateGroup, MultiTypeAdapter>()

    private val headerListener = object : ItemClickListener<DuplicateGroup> {
        override fun onItemClick(item: DuplicateGroup, position: Int) {
            // Turning a group on ticks every item except index 0 and turning it off clears all.
            // For a group of three, items 1 and 2 end up ticked and item 0 unticked.
            val select = !item.isSelected
            item.items.forEachIndexed { index, file -> file.isSelected = select && index != 0 }
            item.isSelected = select
            refresh(item)
        }

        override fun onCheckBoxClick(item: DuplicateGroup) {
        }
    }

    override fun getBindLayout(): Int = R.layout.lbesec_activity_duplicate_file

    override fun getViewModelClass(): Class<FileManagerViewModel> = FileManagerViewModel::class.java

    override fun initView() {
        binding.tvTitle.setText(R.string.lbesec_media_type_duplicate_file)
        binding.ivBack.setOnClickListener { finish() }
        binding.tvDelete.setOnClickListener { confirmDelete() }
        viewModel.getDeletedLiveData().observe(this) { deleted ->
            Toast.makeText(this, getString(R.string.fm_deleted, deleted.size), Toast.LENGTH_SHORT).show()
        }
        val provider = FileDataProvider.getInstance()
        provider.getDuplicateLiveData().observe(this) { show(it) }
        provider.loadDuplicateMd5Medias()
        updateBottom()
    }

    private fun show(list: List<DuplicateGroup>) {
        groups.clear()
        groups.addAll(list)
        // Every emission discards all previous adapters and views and builds them again from the
        // new list.
        adapters.clear()
        binding.llGroups.removeAllViews()
        for (group in groups) {
            val adapter = MultiTypeAdapter()
            adapter.register(DuplicateGroup::class.java, DuplicateTopViewBinder(headerListener))
            adapter.register(ImageVideoItem::class.java, DuplicateContentViewBinder(contentListener(group)))
            // The header goes first, so the files follow it in the group's item order.
            adapter.items = listOf<Any>(group) + group.items
            val recycler = RecyclerView(this)
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.isNestedScrollingEnabled = false
            recycler.adapter = adapter
            binding.llGroups.addView(recycler)
            adapters[group] = adapter
        }
        binding.tvEmpty.visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        updateBottom()
    }

    private fun contentListener(group: DuplicateGroup) = object : ItemClickListener<ImageVideoItem> {
        override fun onItemClick(item: ImageVideoItem, position: Int) {
            item.isSelected = !item.isSelected
            // The group flag follows its files and is on while any file is ticked. After the last
            // ticked file is cleared, the next header tap auto-selects again instead of clearing.
            group.isSelected = group.items.any { it.isSelected }
            refresh(group)
        }

        override fun onCheckBoxClick(item: ImageVideoItem) {
        }
    }

    private fun refresh(group: DuplicateGroup) {
        adapters[group]?.notifyDataSetChanged()
        updateBottom()
    }

    /**
     * Walks the groups in display order and keeps each group's ticked files in item order.
     */
    private fun selectedFiles() = groups.flatMap { group -> group.items.filter { it.isSelected }.map { it.file } }

    private fun updateBottom() {
        val selected = selectedFiles()
        binding.tvDelete.text = if (selected.isEmpty()) getString(R.string.fm_delete)
        else getString(R.string.fm_delete_size, SizeFormatter.formatSize(selected.sumOf { it.size }, false))
    }

    private fun confirmDelete() = DeleteConfirmDialog.confirm(this, selectedFiles()) { viewModel.delete(it) }

    companion object {
        const val EXTRA_SOURCE = "source"

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, which Android requires
         * to start an activity from such a context.
         */
        fun start(context: Context, source: String) {
            val intent = Intent(context, FileManagerDuplicateFileActivity::class.java).putExtra(EXTRA_SOURCE, source)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
