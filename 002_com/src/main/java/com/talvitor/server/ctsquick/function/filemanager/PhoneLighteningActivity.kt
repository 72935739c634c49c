/*
 * Builds a six-row size summary of the phone's files from FileDataProvider. initView first fills
 * every category with an empty placeholder row, then registers one observer per category on the
 * provider's LiveData, then starts the six loads. Each result replaces its own row and redraws the
 * whole list and the total. The rows map is the only state, shared by the observers and the
 * redraw, and it is keyed by the category strings of TYPES.
 */
package com.talvitor.server.ctsquick.function.filemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import app.filemanager.FileDataProvider
import app.toast.SizeFormatter
import com.drakeet.multitype.MultiTypeAdapter
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityPhoneLightenLayoutBinding
import com.talvitor.server.ctsquick.function.filemanager.viewitem.FileMainItemViewBinder
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import fileitem.FileMainItem
import media.MediaFile
import model.DuplicateGroup

/**
 * The file overview ("手机瘦身"): one row per category (images, videos, audio, documents, big files,
 * duplicates) with its size and two previews; a row opens its list. The total counts images,
 * videos, audio and documents (big files and duplicates are among them). Opened by the home file
 * card's clean button.
 */
class PhoneLighteningActivity : BaseActivity<BaseViewModel, LbesecActivityPhoneLightenLayoutBinding>() {
    private val adapter = MultiTypeAdapter()
    /**
     * initView fixes the insertion order, and putting an existing key again keeps its place, so
     * the rows always stay in TYPES order.
     */
    private val rows = LinkedHashMap<String, FileMainItem>()

    override fun getBindLayout(): Int = R.layout.lbesec_activity_phone_lighten_layout

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        binding.tvTitle.setText(R.string.fm_phone_lighten_title)
        binding.ivBack.setOnClickListener { finish() }
        // These placeholders have size 0 and no previews, so every row shows before its data
        // arrives and the total starts at 0.
        for (type in TYPES) rows[type] = FileMainItem(type, 0, -1, null, -1, null)
        adapter.register(FileMainItem::class.java, FileMainItemViewBinder())
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        showRows()

        val provider = FileDataProvider.getInstance()
        provider.getImageLiveData().observe(this) { showFiles("media_type_image", it) }
        provider.getVideoLiveData().observe(this) { showFiles("media_type_video", it) }
        provider.getAudioLiveData().observe(this) { showFiles("media_type_audio", it) }
        provider.getDocumentLiveData().observe(this) { showFiles("media_type_doc", it) }
        provider.getBigDataLiveData().observe(this) { showFiles("media_type_bigfile", it) }
        provider.getDuplicateLiveData().observe(this) { showDuplicates(it) }
        provider.loadPhotoFiles()
        provider.loadVideoFiles()
        provider.loadAudioFiles()
        provider.loadDocumentFiles()
        provider.loadBigDataFiles()
        provider.loadDuplicateMd5Medias()
    }

    private fun showFiles(type: String, files: List<MediaFile>) {
        val first = files.getOrNull(0)
        val second = files.getOrNull(1)
        // The size is the sum of all the files. The two previews take the type and path of the
        // first two files, with -1 and null where the list is shorter, so a single file gives a
        // second preview of (-1, null).
        rows[type] = FileMainItem(
            type, files.sumOf { it.size },
            first?.type ?: -1, first?.path, second?.type ?: -1, second?.path
        )
        showRows()
    }

    private fun showDuplicates(groups: List<DuplicateGroup>) {
        val first = groups.getOrNull(0)
        val second = groups.getOrNull(1)
        rows["media_type_duplicate_file"] = FileMainItem(
            "media_type_duplicate_file", groups.sumOf { it.size },
            first?.type ?: -1, first?.path, second?.type ?: -1, second?.path
        )
        showRows()
    }

    private fun showRows() {
        // Big files and duplicates are left out of the total. With images 300, videos 200, audio
        // 0, documents 50 and big files 400 bytes, the total is 550.
        binding.tvTotalSize.text = SizeFormatter.formatSize(TYPES.take(4).sumOf { rows[it]?.size ?: 0L }, false)
        // The adapter gets a copy of the values, so later puts into rows do not change the list it
        // holds.
        adapter.items = ArrayList<Any>(rows.values)
        adapter.notifyDataSetChanged()
    }

    companion object {
        private val TYPES = listOf(
            "media_type_image", "media_type_video", "media_type_audio",
            "media_type_doc", "media_type_bigfile", "media_type_duplicate_file"
        )

        fun start(context: Context) {
            val intent = Intent(context, PhoneLighteningActivity::class.java)
            // Starting an activity from a context that is not an activity needs a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
