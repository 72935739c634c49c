/*
 * Reads the category from EXTRA_TYPE, then picks the item binder and layout manager for it. It
 * observes that category's FileDataProvider LiveData and asks the provider to load it. Each
 * emission rebuilds items through show and carries ticks over by file path. Taps and select-all
 * flip isSelected on ImageVideoItem, and updateBottom then redraws the delete and select-all
 * labels. Delete sends the ticked files through DeleteConfirmDialog.confirm to the view model,
 * whose deleted LiveData shows a toast with the count.
 */
package com.talvitor.server.ctsquick.function.filemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.filemanager.FileDataProvider
import app.toast.SizeFormatter
import com.drakeet.multitype.MultiTypeAdapter
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityFmImageVideoBinding
import com.talvitor.server.ctsquick.function.filemanager.viewitem.FileItemBinder
import com.talvitor.server.ctsquick.function.filemanager.viewitem.ImageVideoItemBinder
import com.torsavio.library.common.base.BaseActivity
import listener.ItemClickListener
import media.MediaFile
import model.ImageVideoItem

/**
 * The files of one category ("media_type_image", "_video", "_audio", "_doc" or "_bigfile"):
 * images and videos in a grid, the others in a list. Files are ticked by a tap, all at once by
 * "全选", and the ticked ones deleted after DeleteConfirmDialog.
 */
class FileManagerActivity : BaseActivity<FileManagerViewModel, LbesecActivityFmImageVideoBinding>() {
    /**
     * Handed the items list itself in show, so its notify calls index the same list the tick logic
     * edits.
     */
    private val adapter = MultiTypeAdapter()
    private val items = ArrayList<ImageVideoItem>()
    /**
     * Kept when the intent carries no type.
     */
    private var type = "media_type_image"

    private val clickListener = object : ItemClickListener<ImageVideoItem> {
        override fun onItemClick(item: ImageVideoItem, position: Int) {
            toggle(item)
        }

        override fun onCheckBoxClick(item: ImageVideoItem) {
            toggle(item)
        }
    }

    override fun getBindLayout(): Int = R.layout.lbesec_activity_fm_image_video

    override fun getViewModelClass(): Class<FileManagerViewModel> = FileManagerViewModel::class.java

    override fun initView() {
        // Any type other than image, video, audio or doc falls into the else branches of the
        // loader, LiveData and title lookups. For example, "media_type_apk" is listed as big
        // files, in a list layout.
        type = intent.getStringExtra(EXTRA_TYPE) ?: type
        // Defaults to -1, which the indices check below rejects, so no scroll happens.
        val position = intent.getIntExtra(EXTRA_POSITION, -1)
        binding.tvTitle.setText(titleOf(type))
        binding.ivBack.setOnClickListener { finish() }
        if (type == "media_type_image" || type == "media_type_video") {
            adapter.register(ImageVideoItem::class.java, ImageVideoItemBinder(clickListener, type))
            // Images and videos are shown in three columns; the other types get a single-column
            // list.
            binding.recyclerView.layoutManager = GridLayoutManager(this, 3)
        } else {
            adapter.register(ImageVideoItem::class.java, FileItemBinder(clickListener))
            binding.recyclerView.layoutManager = LinearLayoutManager(this)
        }
        binding.recyclerView.adapter = adapter
        binding.tvSelectAll.setOnClickListener {
            // Ticks all if any row is unticked, otherwise unticks all. On an empty list select is
            // false and nothing changes.
            val select = items.any { !it.isSelected }
            items.forEach { it.isSelected = select }
            adapter.notifyDataSetChanged()
            updateBottom()
        }
        binding.tvDelete.setOnClickListener { confirmDelete() }
        viewModel.getDeletedLiveData().observe(this) { deleted ->
            Toast.makeText(this, getString(R.string.fm_deleted, deleted.size), Toast.LENGTH_SHORT).show()
        }

        val provider = FileDataProvider.getInstance()
        liveDataOf(provider, type).observe(this) { files ->
            show(files)
            // Runs on every emission, not only the first, so each reload scrolls back to the
            // requested position while it is in range.
            if (position in items.indices) binding.recyclerView.scrollToPosition(position)
        }
        when (type) {
            "media_type_image" -> provider.loadPhotoFiles()
            "media_type_video" -> provider.loadVideoFiles()
            "media_type_audio" -> provider.loadAudioFiles()
            "media_type_doc" -> provider.loadDocumentFiles()
            else -> provider.loadBigDataFiles()
        }
        // Sets the labels for the empty state before the first emission arrives.
        updateBottom()
    }

    /** Shows [files], keeping the ticks of files still listed. */
    private fun show(files: List<MediaFile>) {
        // Ticks are remembered by path. If A and B are ticked and the new list holds B and C, only
        // B stays ticked and C comes in unticked.
        val ticked = items.filter { it.isSelected }.map { it.file.path }.toSet()
        items.clear()
        for (file in files) {
            items.add(ImageVideoItem(file).also { it.isSelected = ticked.contains(file.path) })
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        binding.tvEmpty.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        updateBottom()
    }

    private fun toggle(item: ImageVideoItem) {
        item.isSelected = !item.isSelected
        // An item that is no longer listed gives index -1; then only the bottom labels update.
        val index = items.indexOf(item)
        if (index >= 0) adapter.notifyItemChanged(index)
        updateBottom()
    }

    private fun updateBottom() {
        val selected = items.filter { it.isSelected }
        // With nothing ticked the plain delete text shows; otherwise the text carries the
        // formatted total size of the ticked files.
        binding.tvDelete.text = if (selected.isEmpty()) getString(R.string.fm_delete)
        else getString(R.string.fm_delete_size, SizeFormatter.formatSize(selected.sumOf { it.file.size }, false))
        binding.tvSelectAll.setText(
            if (items.isNotEmpty() && items.all { it.isSelected }) R.string.fm_unselect_all else R.string.fm_select_all
        )
    }

    /**
     * Collects the ticked MediaFile objects; the empty case is handled inside confirm.
     */
    private fun confirmDelete() =
        DeleteConfirmDialog.confirm(this, items.filter { it.isSelected }.map { it.file }) { viewModel.delete(it) }

    companion object {
        const val EXTRA_TYPE = "type"
        const val EXTRA_POSITION = "position"
        const val EXTRA_SOURCE = "source"

        /**
         * Opens the list of [type]; [position] >= 0 scrolls to that file; [source] names the caller.
         */
        fun start(context: Context, type: String, position: Int, source: String) {
            val intent = Intent(context, FileManagerActivity::class.java)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_POSITION, position)
                .putExtra(EXTRA_SOURCE, source)
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        private fun liveDataOf(provider: FileDataProvider, type: String): LiveData<List<MediaFile>> = when (type) {
            "media_type_image" -> provider.getImageLiveData()
            "media_type_video" -> provider.getVideoLiveData()
            "media_type_audio" -> provider.getAudioLiveData()
            "media_type_doc" -> provider.getDocumentLiveData()
            else -> provider.getBigDataLiveData()
        }

        private fun titleOf(type: String): Int = when (type) {
            "media_type_image" -> R.string.lbesec_image_item_title
            "media_type_video" -> R.string.lbesec_media_type_video
            "media_type_audio" -> R.string.lbesec_media_type_audio
            "media_type_doc" -> R.string.lbesec_media_type_doc
            else -> R.string.lbesec_media_type_bigfile
        }
    }
}
