package t7

import android.os.Environment
import media.VideoItem
import java.io.File
import java.util.Locale

/**
 * Finds and deletes the videos that short-video apps keep on shared storage. Type 17 looks in Douyin's folders, 18
 * in Kuaishou's, any other type (16, the general video clean) in both. The last scan of each type is kept: its items
 * carry the user's selection, and deleteSelected removes the selected ones.
 */
class VideoCleanManager private constructor() {

    private val entries = arrayListOf(
        VideoEntry(
            TYPE_DOUYIN, "com.ss.android.ugc.aweme", "抖音",
            listOf("Android/data/com.ss.android.ugc.aweme/cache", "Android/data/com.ss.android.ugc.aweme/files")
        ),
        VideoEntry(
            TYPE_KUAISHOU, "com.smile.gifmaker", "快手",
            listOf("Android/data/com.smile.gifmaker/cache", "Android/data/com.smile.gifmaker/files")
        )
    )

    private val results = HashMap<Int, ScanResult2>()

    fun getVideoEntryList(): ArrayList<VideoEntry> = ArrayList(entries)

    /** True when a scan of this type finds at least one video. */
    fun isVideoCleanEnable(type: Int): Boolean = getVideoCleanInfo(type).count > 0

    /** True when at least one video of the last scan of this type is selected. */
    fun checkCleanEnable(type: Int): Boolean = selected(type).isNotEmpty()

    @Synchronized
    fun getVideoCleanInfo(type: Int): ScanResult2 {
        val root = Environment.getExternalStorageDirectory()
        val groups = LinkedHashMap<String, List<VideoItem>>()
        for (entry in entries) {
            if (entry.type == type || (type != TYPE_DOUYIN && type != TYPE_KUAISHOU)) {
                val items = ArrayList<VideoItem>()
                entry.paths.forEach { collect(File(root, it), items) }
                if (items.isNotEmpty()) {
                    groups[entry.name] = items.sortedByDescending { it.modified }
                }
            }
        }
        val result = ScanResult2(groups.values.sumOf { it.size }, groups)
        results[type] = result
        return result
    }

    /** Deletes the selected videos of the last scan of this type; returns how many were deleted. */
    @Synchronized
    fun deleteSelected(type: Int, listener: DeleteSizeListener?): Int {
        var count = 0
        for (item in selected(type)) {
            if (File(item.path).delete()) {
                count++
                listener?.onDeleteSize(item.size)
            }
        }
        return count
    }

    /** The scan of this type found nothing: nothing of it is kept. */
    @Synchronized
    fun updateWithNoGarbage(type: Int) {
        results[type] = ScanResult2(0, emptyMap())
    }

    fun getSelectedSize(type: Int): Long = selected(type).sumOf { it.size }

    @Synchronized
    private fun selected(type: Int): List<VideoItem> =
        results[type]?.groups?.values?.flatten()?.filter { it.isSelected } ?: emptyList()

    private fun collect(dir: File, out: MutableList<VideoItem>) {
        dir.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                collect(file, out)
            } else if (file.extension.lowercase(Locale.ROOT) in VIDEO_EXTENSIONS) {
                out.add(VideoItem(file.absolutePath, file.name, file.length(), file.lastModified()))
            }
        }
    }

    companion object {
        const val TYPE_DOUYIN = 17
        const val TYPE_KUAISHOU = 18
        private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov", "avi", "flv", "m4v", "ts")
        private val instance = VideoCleanManager()

        @JvmStatic
        fun getInstance(): VideoCleanManager = instance
    }
}
