package extensions

import android.content.Context
import extensions.db.DirectoryDao
import extensions.db.FolderDao
import extensions.db.MediaDao
import extensions.db.MediaDatabase
import media.MediaFile
import model.FileDirectory
import threading.TaskRunner
import java.io.File
import java.util.zip.CRC32

/*
 * The file manager's store of scanned folders and files (Room, extensions.db), as the scanner in
 * app.filemanager.FileDataProvider uses it. Every call reads or writes the database: call them off
 * the main thread.
 */

fun mediaDao(context: Context): MediaDao = MediaDatabase.getInstance(context).mediaDao()

fun directoryDao(context: Context): DirectoryDao = MediaDatabase.getInstance(context).directoryDao()

fun folderDao(context: Context): FolderDao = MediaDatabase.getInstance(context).folderDao()

/**
 * On a worker thread, hands [callback] the paths of the stored folders, less hidden folders (a name
 * starting with ".") unless [includeHidden] and less excluded folders unless [includeExcluded].
 */
fun scanDirectories(
    context: Context,
    includeHidden: Boolean,
    includeExcluded: Boolean,
    callback: (ArrayList<String>) -> Unit
) {
    TaskRunner.execute {
        val excluded = if (includeExcluded) emptyList() else folderDao(context).excludedPaths()
        val paths = ArrayList<String>()
        for (directory in directoryDao(context).all()) {
            if (!includeHidden && isHiddenPath(directory.path)) continue
            if (excluded.contains(directory.path)) continue
            paths.add(directory.path)
        }
        callback(paths)
    }
}

/**
 * The stored row of each path, or a new directory for a path not stored yet.
 */
fun createDirectoryList(context: Context, paths: List<String>): ArrayList<FileDirectory> {
    val stored = directoryDao(context).all().associateBy { it.path }
    val directories = ArrayList<FileDirectory>()
    for (path in paths) {
        directories.add(stored[path] ?: FileDirectory(path = path, name = File(path).name))
    }
    return directories
}

/**
 * A directory for the files [media] found in [path]: the thumbnail is a chosen cover among them
 * ([covers]), else the newest file; [folderCount] counts the sub-folders on disk that are neither
 * excluded nor hold a .nomedia file ([noMediaFolders]). With [properSize] the size is read from
 * the disk, else taken from the scan.
 */
fun createDirectory(
    context: Context,
    path: String,
    media: ArrayList<MediaFile>,
    covers: List<String>,
    extra: String,
    excludedPaths: List<String>,
    properSize: Boolean,
    noMediaFolders: ArrayList<String>
): FileDirectory {
    val mediaPaths = media.map { it.path }
    val thumbnail = covers.firstOrNull { mediaPaths.contains(it) }
        ?: media.maxByOrNull { it.modified }?.path ?: ""
    val folderCount = File(path).listFiles()?.count {
        it.isDirectory && !excludedPaths.contains(it.absolutePath) && !noMediaFolders.contains(it.absolutePath)
    } ?: 0
    val size = media.sumOf { if (properSize) File(it.path).length() else it.size }
    val name = File(path).name
    return FileDirectory(
        path = path,
        thumbnail = thumbnail,
        name = name,
        fileCount = media.size,
        folderCount = folderCount,
        modified = media.maxOfOrNull { it.modified } ?: 0L,
        size = size,
        extra = extra,
        lastId = createMediaIdentity(context, media, path, name, size)
    )
}

/**
 * A number that changes when the folder's name, size or files (path, size, time) change.
 */
fun createMediaIdentity(context: Context, media: List<MediaFile>, path: String, name: String, size: Long): Long {
    val crc = CRC32()
    crc.update("$path|$name|$size".toByteArray())
    for (file in media.sortedBy { it.path }) {
        crc.update("|${file.path}|${file.size}|${file.modified}".toByteArray())
    }
    return crc.value
}

fun updateDirectory(context: Context, directory: FileDirectory) {
    directoryDao(context).insert(directory)
}

/**
 * Hands [callback] the stored files of the folder [path], less hidden files unless
 * [includeHidden] and less trashed files (".trashed-*") unless [includeTrashed]. Runs on the
 * calling thread.
 */
fun scanMediaInfo(
    context: Context,
    path: String,
    includeHidden: Boolean,
    includeTrashed: Boolean,
    callback: (ArrayList<MediaFile>) -> Unit
) {
    val files = ArrayList<MediaFile>()
    for (file in mediaDao(context).mediaInFolder(path)) {
        val name = File(file.path).name
        if (!includeTrashed && name.startsWith(".trashed-")) continue
        if (!includeHidden && name.startsWith(".") && !name.startsWith(".trashed-")) continue
        files.add(file)
    }
    callback(files)
}

private fun isHiddenPath(path: String): Boolean = path.split('/').any { it.startsWith(".") }
