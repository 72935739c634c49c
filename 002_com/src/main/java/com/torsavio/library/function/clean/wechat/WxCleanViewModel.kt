package com.torsavio.library.function.clean.wechat

import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import wechat.WxCleanConfig
import java.io.File

/**
 * The WeChat cleaner: finds the files WeChat keeps on shared storage, grouped by kind (cache, chat pictures, chat
 * videos, voice messages, received files), and deletes the files of the groups the user ticked. Only the cache is
 * ticked at first.
 */
class WxCleanViewModel : ViewModel() {

    /** One kind of WeChat file: its name, its files and their total size; isSelected marks it for cleaning. */
    class JunkGroup(val name: String, val files: List<File>, var isSelected: Boolean) {
        val size: Long = files.sumOf { it.length() }
    }

    private val mutableGroups = MutableLiveData<List<JunkGroup>>()
    val groupsLiveData: LiveData<List<JunkGroup>>
        get() = mutableGroups

    private val mutableCleanedSize = MutableLiveData<Long>()
    val cleanedSizeLiveData: LiveData<Long>
        get() = mutableCleanedSize

    /** True when the cleaner is switched on and WeChat has left files to clean. */
    fun isCleanEnable(): Boolean {
        return WxCleanConfig.instance.getSettings().isEnabled && scan().isNotEmpty()
    }

    fun startScan() {
        GlobalScope.launch(Dispatchers.IO) {
            val groups = scan()
            withContext(Dispatchers.Main) {
                mutableGroups.value = groups
            }
        }
    }

    fun getSelectedSize(): Long = mutableGroups.value.orEmpty().filter { it.isSelected }.sumOf { it.size }

    /** Deletes the files of the ticked groups, then posts the bytes deleted. */
    fun cleanSelected() {
        val selected = mutableGroups.value.orEmpty().filter { it.isSelected }
        GlobalScope.launch(Dispatchers.IO) {
            var cleaned = 0L
            for (file in selected.flatMap { it.files }) {
                val size = file.length()
                if (file.delete()) {
                    cleaned += size
                }
            }
            withContext(Dispatchers.Main) {
                mutableCleanedSize.value = cleaned
            }
        }
    }

    private fun scan(): List<JunkGroup> {
        val storage = Environment.getExternalStorageDirectory()
        val roots = listOf(File(storage, "tencent/MicroMsg"), File(storage, "Android/data/com.tencent.mm/MicroMsg"))
        // Chat media lies in one folder per account under each root.
        val accounts = roots.flatMap { root -> root.listFiles()?.filter { it.isDirectory }.orEmpty() }
        val groups = listOf(
            JunkGroup("缓存垃圾", filesIn(listOf(File(storage, "Android/data/com.tencent.mm/cache"))), true),
            JunkGroup("聊天图片", filesIn(accounts.map { File(it, "image2") }), false),
            JunkGroup("聊天视频", filesIn(accounts.map { File(it, "video") }), false),
            JunkGroup("语音消息", filesIn(accounts.map { File(it, "voice2") }), false),
            JunkGroup("接收的文件", filesIn(roots.map { File(it, "Download") }), false)
        )
        return groups.filter { it.files.isNotEmpty() }
    }

    private fun filesIn(dirs: List<File>): List<File> =
        dirs.flatMap { dir -> dir.walkTopDown().filter { it.isFile }.toList() }
}
