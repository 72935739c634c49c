package scanner

import android.content.Context
import android.provider.MediaStore
import media.MediaFile
import java.io.File

/**
 * Lists the files of one folder from the disk, and the folders the media store knows.
 */
class DirectoryScanner(private val context: Context) {

    /**
     * The files directly in [path] (no sub-folders), typed 1 image, 2 video, 8 audio, 16 document
     * or 32 other. [imagesOnly]/[videosOnly] keep only that kind (both false: all kinds);
     * [includeTrashed] keeps trashed files (".trashed-*") and [includeHidden] other hidden files;
     * [useFileTimes] reads each time from the disk, else from [fileTimes] when known; [mediaOnly]
     * drops type 32. A folder holding a ".nomedia" file is added to [noMediaFolders]; each file's time
     * goes into [fileTimes] and the folder's newest time into [folderTimes]. An unreadable or
     * missing folder gives an empty list.
     */
    fun scanFolder(
        path: String,
        imagesOnly: Boolean,
        videosOnly: Boolean,
        includeTrashed: Boolean,
        includeHidden: Boolean,
        useFileTimes: Boolean,
        noMediaFolders: ArrayList<String>,
        mediaOnly: Boolean,
        fileTimes: HashMap<String, Long>,
        folderTimes: HashMap<String, Long>
    ): ArrayList<MediaFile> {
        val result = ArrayList<MediaFile>()
        val files = File(path).listFiles() ?: return result
        var newest = 0L
        for (file in files) {
            if (!file.isFile) continue
            val name = file.name
            if (name == ".nomedia") {
                if (!noMediaFolders.contains(path)) noMediaFolders.add(path)
                continue
            }
            val trashed = name.startsWith(".trashed-")
            if (trashed && !includeTrashed) continue
            if (!trashed && name.startsWith(".") && !includeHidden) continue
            val filePath = file.absolutePath
            val type = when {
                FileTypes.isImage(filePath) -> MediaFile.TYPE_IMAGE
                FileTypes.isVideo(filePath) -> MediaFile.TYPE_VIDEO
                FileTypes.isAudio(filePath) -> MediaFile.TYPE_AUDIO
                FileTypes.isDocument(filePath) -> MediaFile.TYPE_DOCUMENT
                else -> MediaFile.TYPE_OTHER
            }
            if (imagesOnly && !videosOnly && type != MediaFile.TYPE_IMAGE) continue
            if (videosOnly && !imagesOnly && type != MediaFile.TYPE_VIDEO) continue
            if (imagesOnly && videosOnly && type != MediaFile.TYPE_IMAGE && type != MediaFile.TYPE_VIDEO) continue
            if (mediaOnly && type == MediaFile.TYPE_OTHER) continue
            val modified = if (useFileTimes) file.lastModified() else fileTimes[filePath] ?: file.lastModified()
            fileTimes[filePath] = modified
            if (modified > newest) newest = modified
            result.add(MediaFile(null, name, filePath, path, modified, modified, file.length(), type, 0, false, 0, ""))
        }
        if (result.isNotEmpty()) folderTimes[path] = newest
        return result
    }

    /**
     * The folders of every file the media store lists, each once.
     */
    fun folderPaths(): LinkedHashSet<String> {
        val folders = LinkedHashSet<String>()
        val uri = MediaStore.Files.getContentUri("external")
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Files.FileColumns.DATA), null, null, null)?.use { cursor ->
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                while (cursor.moveToNext()) {
                    val path = cursor.getString(dataColumn) ?: continue
                    val parent = File(path).parent ?: continue
                    folders.add(parent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return folders
    }
}
