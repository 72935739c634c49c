package filelink

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import media.MediaFile
import model.HomeFileItem

/**
 * One category in the chain behind the home file card. [source] loads the category and gives its
 * LiveData; [prev] is the next category to try (null ends the chain). bind() fills the first
 * section with the first category that has files and the second section with the next one; a
 * section that finds none gets an empty item. Call on the main thread.
 */
class DataLink(
    private val prev: DataLink?,
    private val type: String,
    private val source: Function0<LiveData<List<@JvmWildcard MediaFile>>>
) {

    fun bind(first: MutableLiveData<FileManagerItem>, second: MutableLiveData<FileManagerItem>) {
        fill(first) { found ->
            val next = found?.prev
            if (found == null) {
                first.value = FileManagerItem(type, emptyList())
                second.value = FileManagerItem(type, emptyList())
            } else if (next == null) {
                second.value = FileManagerItem(found.type, emptyList())
            } else {
                next.fill(second) { foundSecond ->
                    if (foundSecond == null) second.value = FileManagerItem(found.type, emptyList())
                }
            }
        }
    }

    /**
     * Puts the first category from here on that has files into [target], then tells [done]
     * which link that was (null for none).
     */
    private fun fill(target: MutableLiveData<FileManagerItem>, done: (DataLink?) -> Unit) {
        val liveData = source.invoke()
        liveData.observeForever(object : Observer<List<MediaFile>> {
            override fun onChanged(value: List<MediaFile>) {
                liveData.removeObserver(this)
                if (value.isNotEmpty()) {
                    target.value = FileManagerItem(type, thumbnails(value))
                    done(this@DataLink)
                } else if (prev != null) {
                    prev.fill(target, done)
                } else {
                    done(null)
                }
            }
        })
    }

    /**
     * Up to four thumbnails, newest first; the fourth counts the files left over.
     */
    private fun thumbnails(files: List<MediaFile>): List<HomeFileItem> {
        val newest = files.sortedByDescending { it.modified }
        val shown = newest.take(MAX_THUMBNAILS)
        return shown.mapIndexed { index, file ->
            val itemType = if (type == "media_type_bigfile") BIG_FILE else file.type
            val count = if (index == shown.size - 1) files.size - shown.size else 0
            HomeFileItem(itemType, file.path, count)
        }
    }

    companion object {
        private const val MAX_THUMBNAILS = 4
        private const val BIG_FILE = 1000
    }
}
