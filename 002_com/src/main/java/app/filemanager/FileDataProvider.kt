/*
 * Keeps one process-wide cache of the device's files in the app database and publishes it as
 * LiveData lists per category, plus groups of files whose MD5 hashes match. Data comes in three
 * ways: a directory pass (scanMediaFiles, then processDirectories) that rescans each known folder
 * and reconciles directory and media rows; MediaStore queries for audio, images and video; and a
 * recursive walk of the Android folder under storage. Every path writes through insertMedia, and
 * the lists observers receive are always read back from mediaDao. Work runs on TaskRunner, a
 * shared executor and a five-thread coroutine pool, and AtomicInteger counters with polling loops
 * wait for that work to finish. Preferences hold the last MediaStore markers and the last
 * Android-folder walk time, and these decide whether a rescan starts.
 */
package app.filemanager

import android.content.Context
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.talvitor.server.ctsquick.App
import extensions.createDirectory
import extensions.createDirectoryList
import extensions.createMediaIdentity
import extensions.directoryDao
import extensions.folderDao
import extensions.mediaDao
import extensions.scanDirectories
import extensions.scanMediaInfo
import extensions.updateDirectory
import helpers.ExecutorHolder
import helpers.Hashing
import logging.Log
import model.DuplicateGroup
import model.FileDirectory
import model.ImageVideoItem
import media.MediaFile
import model.MediaFolder
import prefs.PrefsHelper
import scanner.DirectoryScanner
import scanner.FileTypes
import threading.TaskRunner
import utils.MediaStoreUtils
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * The constructor is private, so the only instance comes from getInstance. Every field below is
 * therefore shared by all callers and all background tasks.
 */
class FileDataProvider private constructor() {
    /**
     * Each category list is replaced as a whole by postValue from worker threads. Type codes
     * follow the mapping in scanDirectory: 1 image, 2 video, 8 audio, 16 document.
     */
    private val videoLiveData = MutableLiveData<List<MediaFile>>()
    private val imageLiveData = MutableLiveData<List<MediaFile>>()
    private val audioLiveData = MutableLiveData<List<MediaFile>>()
    private val miscLiveData = MutableLiveData<List<MediaFile>>()
    private val documentLiveData: MutableLiveData<List<MediaFile>> = MutableLiveData<List<MediaFile>>()
    private val bigDataLiveData = MutableLiveData<List<MediaFile>>()
    private val apkLiveData: MutableLiveData<List<MediaFile>> = MutableLiveData<List<MediaFile>>()
    /**
     * Filled only from createDuplicateGroups, which receives content-hash groups of two or more
     * files.
     */
    private val duplicateLiveData: MutableLiveData<List<DuplicateGroup>> = MutableLiveData<List<DuplicateGroup>>()
    private val folderLiveData: MutableLiveData<List<MediaFolder>> = MutableLiveData<List<MediaFolder>>()
    /**
     * Guards the directory pass. scanMediaFiles sets it under the instance lock, and the end of
     * processDirectories clears it. It is volatile so the next caller's check sees that clear.
     */
    @Volatile
    private var isScanning = false
    /**
     * Set only by restartScan. The finish log in processDirectories measures elapsed time from it,
     * so a pass started directly through scanMediaFiles measures from the last restart, or from 0
     * if none has happened.
     */
    private var lastScanTime = 0L
    /**
     * MediaStore markers that checkMediaChanges reads, and that are written to preferences once a
     * directory pass completes. The next check compares fresh values against the saved ones.
     */
    private var lastMediaId: Long = 0
    private var lastMediaDateId: Long = 0
    /**
     * A coroutine dispatcher over a fixed pool of five threads. The three MediaStore scans and the
     * recursive Android-folder walk share it.
     */
    private val ioDispatcher: CoroutineDispatcher
    private var appContext: Context
    /**
     * Counts insert tasks that processDirectories has handed to the ExecutorHolder executor and
     * that have not yet finished. The pass waits until this reads zero.
     */
    private val pendingTaskCount = AtomicInteger(0)
    /**
     * Shared by every scanAndroidPath call. It counts the root walk plus each subdirectory
     * coroutine still running, so it drops to zero only after the whole tree is done.
     */
    private val androidScanCount = AtomicInteger(0)
    private val directoryScanner: DirectoryScanner

    /**
     * Runs once, on the first getInstance. Both permission checks must pass; if either fails,
     * nothing is scanned here until a public method is called.
     */
    init {
        ioDispatcher = Executors.newFixedThreadPool(5).asCoroutineDispatcher()
        this.appContext = App.getContext()
        Log.info("init data")
        directoryScanner = DirectoryScanner(appContext.applicationContext)
        if (MediaStoreUtils.hasPermission(appContext, 1) &&
            MediaStoreUtils.hasPermission(appContext, 2) ) {
            // Returns at once because the check runs on TaskRunner. It may start a full directory
            // pass if the MediaStore markers changed.
            checkMediaChanges()
            val preferences = PrefsHelper.get(appContext).preferences
            val last = preferences.getLong("last_scan_android_dir", -1)
            val now = System.currentTimeMillis()
            // Throttle: 2*60*60*1000 = 7,200,000 ms, so the walk runs at most once every two
            // hours. With no saved time, the -1 default makes the gap large and the walk runs. The
            // time is saved before the walk starts, so a walk that fails still counts as done.
            if ((now - last) > 2 * 60 * 60 * 1000) {
                preferences.edit().putLong("last_scan_android_dir", now).apply()
                // scanAndroidPath blocks while it polls its counter, so it is queued rather than
                // run on the constructing thread.
                TaskRunner.execute {
                    try {
                        scanAndroidPath(androidScanCount)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                Log.info("not scan android dir")
            }
        }
    }

    fun getBigDataLiveData(): LiveData<List<MediaFile>> {
        return bigDataLiveData
    }

    /**
     * Once isScanning is set here, later calls return at once; processDirectories clears it when the pass ends.
     */
    fun scanMediaFiles() {
        // Check and set happen together under the lock, so two concurrent callers cannot both
        // start a pass.
        synchronized(this) {
            if (isScanning) return
            isScanning = true
        }
        // The callback turns the found files into directory entries and runs the whole
        // reconciliation. processDirectories sleeps until its inserts finish, so whichever thread
        // runs this callback is held for the entire pass.
        scanDirectories(appContext, false, false) { files ->
            val directories = createDirectoryList(appContext, files)
            processDirectories(directories)
        }
    }

    fun getDocumentLiveData(): LiveData<List<MediaFile>> {
        return documentLiveData
    }

    fun getDuplicateLiveData(): LiveData<List<DuplicateGroup>> {
        return duplicateLiveData
    }

    fun getImageLiveData(): LiveData<List<MediaFile>> {
        return imageLiveData
    }

    fun getVideoLiveData(): LiveData<List<MediaFile>> {
        return videoLiveData
    }

    fun getFolderLiveData(): LiveData<List<MediaFolder>> {
        return folderLiveData
    }

    fun getAudioLiveData(): LiveData<List<MediaFile>> {
        return audioLiveData
    }

    /**
     * Worker task for folders found only by the scanner. It stores the directory row and, unless
     * the folder is named recycle_bin, its media. Failures are swallowed, and the counter is
     * decremented after the try in every case, so the waiting pass does not hang on a failed
     * insert.
     */
    private fun insertDirectoryAndMedia(newDir: FileDirectory, folder: String, newMedia: ArrayList<MediaFile>) {
        try {
            appContext?.let {
                directoryDao(it)?.insert(newDir)
            }
            if (folder != "recycle_bin")
                appContext?.let {
                    mediaDao(it)?.insertAll(newMedia)
                }
        } catch (e: Exception) {
        }
        Log.info("atomicInteger decrement:%s", pendingTaskCount.decrementAndGet())
    }

    /**
     * Worker task for known directories. insertMedia already retries once, and any exception left
     * over is swallowed. The counter is decremented whether or not the insert worked.
     */
    private fun insertMediaAsync(newMedia: ArrayList<MediaFile>) {
        try {
            insertMedia(newMedia)
        } catch (e: Exception) {
        }
        Log.info("atomicInteger decrement:%s", pendingTaskCount.decrementAndGet())
    }

    /**
     * Reconciles each known directory with a fresh scan of its folder, then picks up folders the
     * scanner holds that the list lacks. It then waits for all queued inserts, saves the
     * MediaStore markers, releases isScanning and reloads every category. It works on a copy so
     * entries can be removed without changing the caller's list.
     */
    private fun processDirectories(isoDirectories: ArrayList<FileDirectory>) {
        val directories = ArrayList<FileDirectory>()
        directories.addAll(isoDirectories)
        // These collections are passed to every scanFolder call of this pass (and newMediaPaths to
        // every createDirectory call), so each call receives the same instances.
        val messagesOnlyFolders = HashMap<String, Long>()
        val excludedPaths = folderDao(appContext).excludedPaths()
        val noMediaTimestamps = ArrayList<String>()
        val fileTimestampsMap = HashMap<String, Long>()
        // This folder keeps its entry even when its scan finds no media.
        val lastPath: String = folderDao(appContext).lastPath()
        val deletedPaths = ArrayList<String>()
        val newMediaPaths = ArrayList<String>()
        val filters = folderDao(appContext).filters()
        try {
            for (directory in directories) {
                // Per-directory bit masks read from folderDao. Each scan option below is on when
                // any of its four bits is set in the global, directory or media flags.
                val directoryFlags = folderDao(appContext).directoryFlags(directory.path)
                val mediaFlags = folderDao(appContext).mediaFlags(directory.path)
                var appendDeleted: Boolean
                var appendFaces: Boolean
                appendDeleted = ((folderDao(appContext).flags() and 8) != 0)
                        || ((directoryFlags and 8) != 0)
                        || ((mediaFlags and 4) != 0)
                        || ((mediaFlags and 0x80) != 0)
                appendFaces = ((folderDao(appContext).flags() and 2) != 0)
                        || ((directoryFlags and 2) != 0)
                        || ((mediaFlags and 2) != 0)
                        || ((mediaFlags and 0x40) != 0)
                // Fresh listing of this folder's files. Its contents decide below whether the
                // directory is rebuilt, kept or queued for deletion.
                val newMedia = directoryScanner.scanFolder(
                    directory.path, false, false,
                    appendDeleted, appendFaces,
                    true, noMediaTimestamps,
                    false, fileTimestampsMap, messagesOnlyFolders
                )

                // Directories without media are marked for removal, except the last used path
                val newDir = if (!newMedia.isEmpty()) {
                    createDirectory(appContext, directory.path, newMedia, filters, "", excludedPaths, true, newMediaPaths)
                } else if (directory.path == lastPath) {
                    directory
                } else {
                    // Recorded for deletion after the loop. The stored entry is still returned, so
                    // the comparison below runs for it too.
                    deletedPaths.add(directory.path)
                    directory
                }
                // Nothing changed for this directory
                if (directory.copy(subfolderCount = 0, sortOrder = 0) == newDir) continue
                // The entry is updated in place rather than replaced, so fields not copied here,
                // such as subfolderCount and sortOrder, keep their stored values.
                directory.thumbnail = newDir.thumbnail
                directory.name = newDir.name
                directory.fileCount = newDir.fileCount
                directory.folderCount = newDir.folderCount
                directory.modified = newDir.modified
                directory.size = newDir.size
                directory.extra = newDir.extra
                // Computed after name and size are copied above, so the identity uses the new
                // values.
                directory.lastId = createMediaIdentity(
                    appContext, newMedia,
                    directory.path, directory.name, directory.size
                )
                updateDirectory(appContext, directory)
                // Recycle-bin directories get their row updated, but no media insert and no
                // stale-media cleanup.
                if (directory.isRecycleBin()) continue
                val newMediaCopy = newMedia
                // Incremented before the task is submitted, so the wait loop below counts this
                // task even if it has not started yet.
                Log.info("atomicInteger Increment:%s", pendingTaskCount.incrementAndGet())
                ExecutorHolder.getInstance()?.getExecutor()?.execute {
                    insertMediaAsync(newMediaCopy)
                }
                if (directory.isRecycleBin()) continue
                val finalNewMedia = newMedia
                // Compares the cached media for this path with the fresh scan. contains relies on
                // MediaFile.equals, so any cached entry not equal to a scanned one is deleted from
                // the database.
                scanMediaInfo(
                    appContext,
                    directory.path,
                    false,
                    false
                ) { mediaList ->
                    // Cached media that is no longer found in the directory
                    val mediaToRemove = mediaList
                        .filter { !finalNewMedia.contains(it) }
                        .mapNotNull { it as? MediaFile }
                        .filter { it.path != null }
                        .toTypedArray()
                    mediaDao(appContext)
                        .deleteAll(*mediaToRemove)
                }
            }

            // Deletion waits until after the loop so the list being iterated is not changed during
            // iteration. Rows are deleted by path, and the entries are dropped from the local
            // list. Those paths then survive the leftover-folder filter below, but their empty
            // rescan makes the loop there skip them.
            if (deletedPaths.isNotEmpty()) {
                val dirsToDelete = directories.filter { deletedPaths.contains(it.path) }
                for (dir in dirsToDelete) {
                    directoryDao(appContext).deleteDirPath(dir.path)
                }
                directories.removeAll(dirsToDelete)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Folders known to the scanner that are not in the directory list
        val foldersToDelete = directoryScanner.folderPaths()
        for (dir in directories) foldersToDelete.remove(dir.path)

        for (folder in foldersToDelete) {
            val folderMedia = directoryScanner.scanFolder(folder, false, false, false, false,
                true, noMediaTimestamps, false, fileTimestampsMap, messagesOnlyFolders)
            Log.info("newMedia:" + folderMedia)
            // Folders with no media get no row, including ones deleted above.
            if (folderMedia.isEmpty()) continue
            val fileDirectory = createDirectory(appContext, folder, folderMedia, ArrayList(), "", excludedPaths, true, newMediaPaths)
            directories.add(fileDirectory)
            val newMediaCopy = folderMedia
            Log.info("atomicInteger Increment:%s", pendingTaskCount.incrementAndGet())
            // Same counter rule as the first loop: increment before submit, and
            // insertDirectoryAndMedia always decrements.
            ExecutorHolder.getInstance()?.getExecutor()!!.execute {
                insertDirectoryAndMedia(fileDirectory, folder,
                    newMediaCopy
                )
            }
        }
        // Busy-waits in 100 ms steps until every queued insert has decremented the counter, so the
        // markers saved and the data reloaded below include this pass.
        while (pendingTaskCount.get() != 0) {
            Thread.sleep(100)
        }
        Log.info("finish gotDirectories:" + (System.currentTimeMillis() - lastScanTime) / 1000 + "s")
        val preferences = PrefsHelper.get(appContext).preferences
        // Once these match MediaStore, the next checkMediaChanges finds no difference and skips a
        // rescan until MediaStore changes.
        preferences.edit().putLong("last_media_id", lastMediaId).putLong("last_media_date_id", lastMediaDateId).apply()
        // Cleared before the follow-up loads, so a new pass can start while they run.
        isScanning = false
        reloadAllData()
        // Each MediaStore scan runs as its own coroutine and posts its category again when it
        // finishes, after the reload above.
        scanVideoFiles()
        scanAudioFiles()
        scanImageFiles()
    }

    /**
     * Re-reads every category from the database on TaskRunner and posts each one, then rebuilds
     * the duplicate groups. No storage is rescanned.
     */
    fun reloadAllData() {
        Log.info("reloadAllData")
        TaskRunner.execute {
            audioLiveData.postValue(mediaDao(appContext).mediaByType(8))
            videoLiveData.postValue(mediaDao(appContext).mediaByType(2))
            imageLiveData.postValue(mediaDao(appContext).mediaByType(1))
            miscLiveData.postValue(mediaDao(appContext).miscMedia())
            documentLiveData.postValue(mediaDao(appContext).mediaByType(16))
            apkLiveData.postValue(mediaDao(appContext).apkMedia())
            bigDataLiveData.postValue(mediaDao(appContext).bigDataMedia())
            // Hashes every candidate file, and files whose hash comes back null are left out.
            // Example: A and C hash to h1 and B to h2, giving {h1:[A,C], h2:[B]}. The loop below
            // keeps only h1, and LinkedHashMap preserves first-seen order.
            val duplicateMedias = mediaDao(appContext).allForDuplicates()
            val filteredGroups = LinkedHashMap<String, ArrayList<MediaFile>>()
            for (media in duplicateMedias) {
                val md5 = Hashing.md5(File(media.path)) ?: continue
                if (filteredGroups.containsKey(md5)) {
                    filteredGroups[md5]!!.add(media)
                } else {
                    val mediaList = ArrayList<MediaFile>()
                    mediaList.add(media)
                    filteredGroups[md5] = mediaList
                }
            }
            val duplicateGroups = LinkedHashMap<String, ArrayList<MediaFile>>()
            for ((key, value) in filteredGroups) {
                if (value.size <= 1) continue
                duplicateGroups[key] = value
            }
            duplicateLiveData.postValue(createDuplicateGroups(duplicateGroups))
        }
    }

    /**
     * Walks <storage>/Android recursively, blocks until the shared counter falls to zero, then
     * reloads every category. The increment here covers the root walk. scanDirectory adds one for
     * each subfolder before launching it and the parent subtracts its own one only after that, so
     * zero means every nested walk is done. With a null counter the method returns at once without
     * waiting or reloading.
     */
    private fun scanAndroidPath(atomicInteger: AtomicInteger?) {
        val startTime = System.currentTimeMillis()
        atomicInteger?.let {
            Log.info("scanAndroidPath atomicInteger Increment:%s", it.incrementAndGet())
        }
        GlobalScope.launch(ioDispatcher) {
            val androidPath = "${MediaStoreUtils.storagePath(appContext)}/Android"
            Log.info("scanAndroidPath:$androidPath")
            val androidDir = File(androidPath)
            // If the folder is missing, the coroutine only decrements, and the wait below ends on
            // its next poll.
            if (androidDir.exists() && androidDir.isDirectory) {
                Log.info("scanAndroidPath:$androidPath")
                scanDirectory(androidDir, atomicInteger)
            }

            atomicInteger?.let {
                Log.info("scanAndroidPath atomicInteger decrement:%s",
                    it.decrementAndGet()
                )
            }
        }
        atomicInteger?.let {
            // Polls once a second. Because androidScanCount is shared, overlapping walks keep each
            // other's callers waiting until all of them finish.
            while (it.get() != 0) {
                Thread.sleep(1000)
            }
            Log.info("finish scanAndroidPath:" + (System.currentTimeMillis() - startTime) / 1000 + "s")
            reloadAllData()
        }
    }

    /**
     * Each load method re-reads one category from the database on TaskRunner and posts it as
     * returned, without rescanning storage.
     */
    fun loadAudioFiles() {
        Log.info("loadAudioFile")
        TaskRunner.execute {
            val audioFiles = mediaDao(appContext).mediaByType(8)
            audioLiveData.postValue(audioFiles)
        }
    }

    fun loadBigDataFiles() {
        Log.info("loadBigDataFile")
        TaskRunner.execute {
            val bigFiles = mediaDao(appContext).bigDataMedia()
            bigDataLiveData.postValue(bigFiles)
        }
    }

    fun loadDocumentFiles() {
        Log.info("loadDocumentFile")
        TaskRunner.execute {
            val documentFiles = mediaDao(appContext).mediaByType(16)
            documentLiveData.postValue(documentFiles)
        }
    }

    /**
     * Groups files the same way as the end of reloadAllData, with timing logs. The whole task is
     * wrapped in a try, so an exception is printed and nothing is posted.
     */
    fun loadDuplicateMd5Medias() {
        Log.info("loadDuplicateMd5Medias")
        TaskRunner.execute {
            try {
                val startTime = System.currentTimeMillis()
                val mediaFiles: List<MediaFile> = mediaDao(appContext).allForDuplicates()
                val md5GroupedMedia = LinkedHashMap<String, ArrayList<MediaFile>>()
                for (mediaFile in mediaFiles) {
                    val file = File(mediaFile.path)
                    val md5 = Hashing.md5(file) ?: continue
                    if (md5GroupedMedia.containsKey(md5)) {
                        md5GroupedMedia[md5]!!.add(mediaFile)
                    } else {
                        val mediaList = ArrayList<MediaFile>()
                        mediaList.add(mediaFile)
                        md5GroupedMedia[md5] = mediaList
                    }
                }
                Log.info("loadDuplicateMd5Medias category:" + (System.currentTimeMillis() - startTime))
                val duplicateGroups = LinkedHashMap<String, ArrayList<MediaFile>>()
                for ((key, value) in md5GroupedMedia) {
                    if (value.size <= 1) continue
                    duplicateGroups[key] = value
                }
                duplicateLiveData.postValue(createDuplicateGroups(duplicateGroups))
                Log.info("loadDuplicateMd5Medias finish:" + (System.currentTimeMillis() - startTime))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadPhotoFiles() {
        Log.info("loadPhotoFile")
        TaskRunner.execute {
            val photoFiles = mediaDao(appContext).mediaByType(1)
            imageLiveData.postValue(photoFiles)
        }
    }

    /**
     * Starts scanMediaFiles, which returns at once while a pass is still in progress.
     */
    private fun restartScan() {
        // Records the start time used by the finish log in processDirectories, even when the call
        // below returns early because a pass is running.
        lastScanTime = System.currentTimeMillis()
        scanMediaFiles()
    }

    fun loadVideoFiles() {
        TaskRunner.execute {
            val videoFiles = mediaDao(appContext).mediaByType(2)
            videoLiveData.postValue(videoFiles)
        }
    }

    /**
     * Turns hash groups into DuplicateGroup entries and edits the given lists in place. Files
     * missing from disk are removed, and groups left with one file or none are dropped. Survivors
     * are sorted oldest modified first, so the first file, whose type, name and path label the
     * group, is the oldest. Example: [B(mod 200, 5 bytes), A(mod 100, 3 bytes)] becomes [A, B]
     * with totalSize 8, labeled by A.
     */
    private fun createDuplicateGroups(md5GroupedFiles: Map<String, ArrayList<MediaFile>>): List<DuplicateGroup> {
        val duplicates: MutableList<DuplicateGroup> = ArrayList()
        for ((key, value) in md5GroupedFiles) {
            val notExists = ArrayList<MediaFile>()
            for (mediaFile in value) {
                if (!File(mediaFile.path).exists()) notExists.add(mediaFile)
            }
            value.removeAll(notExists)
            if (value.size <= 1) continue
            if (value.size > 1)
                value.sortWith(ModifiedDateComparator())
            var totalSize: Long = 0
            for (mediaFile in value) totalSize += mediaFile.size
            val firstMediaFile: MediaFile = value.get(0)
            val imageVideoItems = ArrayList<ImageVideoItem>()
            for (mediaFile in value) {
                val imageVideoItem = ImageVideoItem(mediaFile)
                imageVideoItem.setKey(key)
                imageVideoItems.add(imageVideoItem)
            }
            try {
                val file = File(firstMediaFile.path)
                // The first file is hashed again here. If building the group throws, only this
                // group is dropped.
                val md5sum = Hashing.md5(file)
                duplicates.add(DuplicateGroup(
                    firstMediaFile.type, firstMediaFile.name,
                    totalSize, false, firstMediaFile.path, imageVideoItems, md5sum
                ))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return duplicates
    }

    /**
     * Reads every row of the MediaStore audio table on the five-thread dispatcher and turns each
     * row into a type-8 MediaFile. All rows are stored in one insertMedia call, and the audio list
     * read back from the database is posted. With a null cursor nothing is inserted or posted.
     */
    fun scanAudioFiles() {
        Log.info("scanAudioFiles()")
        GlobalScope.launch(ioDispatcher) {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val cursor = appContext.contentResolver.query(uri, null, null, null, null)
            val startTime = System.currentTimeMillis()
            cursor?.let {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
                val dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
                val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)
                val mediaList = ArrayList<MediaFile>()
                while (cursor.moveToNext()) {
                    try {
                        val path = cursor.getString(dataColumn)
                        val mimeType = cursor.getString(mimeTypeColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val title = cursor.getString(titleColumn)
                        val id = cursor.getInt(idColumn)
                        val size = cursor.getLong(sizeColumn)
                        val dateModified = cursor.getLong(dateModifiedColumn)
                        var realModified = dateModified

                        // Modification values at or below this threshold are replaced by the
                        // file's own lastModified. java.io.File reports that as 0 when the file
                        // cannot be read.
                        if (dateModified <= 315504000000L) {
                            try {
                                val file = File(path)
                                val lastModifiedDate = file.lastModified()
                                realModified = lastModifiedDate
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The parent folder is the text before the last slash:
                        // /storage/emulated/0/Music/a.mp3 gives /storage/emulated/0/Music. A null
                        // path, or one with no slash, throws here, and the catch skips the row.
                        val dirPath = path.substring(0, path.lastIndexOf("/"))
                        // Zero-byte rows are left out.
                        if (size == 0L) {
                            Log.info("path:$path size == 0")
                            continue
                        }
                        // The name is taken from the title column. Audio passes 0 in the sixth
                        // argument, where the image and video scans pass realModified again.
                        val mediaFile = MediaFile(null, title, path,
                            dirPath, realModified, 0, size, 8, 0, false, 0, ""
                        )
                        mediaList.add(mediaFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                cursor.close()
                insertMedia(mediaList)
                Log.info("scanAudioFiles finish:" + (System.currentTimeMillis() - startTime) / 1000 + "s")
                val audioFiles = mediaDao(appContext).mediaByType(8)
                audioLiveData.postValue(audioFiles)
            }
        }
    }

    /**
     * Lists one folder level. Each plain file becomes a MediaFile typed by FileTypes checks in the
     * order image, video, audio, document, else 32, and is inserted at once as a one-item list.
     * Each subfolder is walked in its own coroutine, counted on the shared counter before launch.
     * A null listFiles result adds nothing.
     */
    private fun scanDirectory(directory: File, atomicInteger: AtomicInteger?) {
        val files = directory.listFiles()
        if (files != null) {
            for (file in files) {
                val fileList = ArrayList<MediaFile>()
                if (file.isFile) {
                    val fileName = file.getName()
                    val fileDirPath = file.parent
                    val fileModified = file.lastModified()
                    val fileSize: Long = file.length()
                    val filePath = file.absolutePath
                    // 1 image, 2 video, 8 audio, 16 document, 32 other
                    var mimeType: Int
                    mimeType = if (FileTypes.isImage(filePath))
                        1
                    else if (FileTypes.isVideo(filePath))
                        2
                    else if (FileTypes.isAudio(filePath))
                        8
                    else if (FileTypes.isDocument(filePath))
                        16
                    else
                        32
                    // Files named .nomedia are logged and not stored.
                    if (file.name != ".nomedia") {
                        val absolutePath = file.absolutePath
                        val scannedFile = MediaFile(null, fileName, absolutePath,
                            fileDirPath, fileModified, fileModified, fileSize, mimeType, 0, false, 0, ""
                        )
                        fileList.add(scannedFile)
                    } else {
                        Log.info("file name:" + file.name)
                    }
                } else if (file.isDirectory) {
                    // Recursively scan subdirectories
                    atomicInteger?.let {
                        Log.info("scanDirectory scanDirInteger Increment:%s",
                            it.incrementAndGet()
                        )
                    }
                    // Not awaited here. The caller tracks completion only through the shared
                    // counter, so a null counter means no one waits for these walks.
                    GlobalScope.launch(ioDispatcher) {
                        scanDirectory(file, atomicInteger)
                        atomicInteger?.let {
                            Log.info("scanDirectory scanDirInteger decrement:%s",
                                it.decrementAndGet()
                            )
                        }
                    }
                }
                // Runs once per entry. For a subfolder the list is empty.
                insertMedia(fileList)
            }
        }
    }

    @Synchronized
    fun insertMedia(mediaList: List<MediaFile>) {
        try {
            mediaDao(appContext).insertAll(mediaList)
        } catch (e: Throwable) {
            e.printStackTrace()
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            try {
                mediaDao(appContext).insertAll(mediaList)
            } catch (e2: Throwable) {
                e2.printStackTrace()
            }
        }
    }

    /**
     * Same flow as scanAudioFiles over the image table. Rows are stored as type 1 with
     * realModified in both date positions, and each row is logged.
     */
    fun scanImageFiles() {
        Log.info("scanImageFiles()")
        GlobalScope.launch(ioDispatcher) {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val cursor = appContext.contentResolver.query(uri, null, null, null, null)
            val startTime = System.currentTimeMillis()
            cursor?.let {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
                val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE)
                val mediaList = ArrayList<MediaFile>()
                while (cursor.moveToNext()) {
                    try {
                        val path = cursor.getString(dataColumn)
                        val mimeType = cursor.getString(mimeTypeColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val title = cursor.getString(titleColumn)
                        val id = cursor.getInt(idColumn)
                        val size = cursor.getLong(sizeColumn)
                        val dateModified = cursor.getLong(dateModifiedColumn)
                        var realModified = dateModified
                        if (dateModified <= 315504000000L) {
                            try {
                                val file = File(path)
                                val lastModifiedDate = file.lastModified()
                                realModified = lastModifiedDate
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val dirPath = path.substring(0, path.lastIndexOf("/"))
                        if (size == 0L) {
                            Log.info("path:$path size == 0")
                            continue
                        }
                        val mediaFile = MediaFile(null, title, path,
                            dirPath, realModified, realModified, size, 1, 0, false, 0, ""
                        )
                        Log.info("scanFile $mediaFile $mimeType")
                        mediaList.add(mediaFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                cursor.close()
                insertMedia(mediaList)
                Log.info("scanImageFiles finish:" + (System.currentTimeMillis() - startTime) / 1000 + "s")
                val imageFiles = mediaDao(appContext)!!.mediaByType(1)
                imageLiveData.postValue(imageFiles)
            }
        }
    }

    /**
     * Same flow as scanImageFiles over the video table, with rows stored as type 2.
     */
    fun scanVideoFiles() {
        Log.info("scanVideoFiles()")
        GlobalScope.launch(ioDispatcher) {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val cursor = appContext.contentResolver.query(uri, null, null, null, null)
            val startTime = System.currentTimeMillis()
            cursor?.let {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED)
                val displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
                val mediaList = ArrayList<MediaFile>()
                while (cursor.moveToNext()) {
                    try {
                        val path = cursor.getString(dataColumn)
                        val mimeType = cursor.getString(mimeTypeColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val title = cursor.getString(titleColumn)
                        val id = cursor.getInt(idColumn)
                        val size = cursor.getLong(sizeColumn)
                        val dateModified = cursor.getLong(dateModifiedColumn)
                        var realModified = dateModified
                        if (dateModified <= 315504000000L) {
                            try {
                                val file = File(path)
                                val lastModifiedDate = file.lastModified()
                                realModified = lastModifiedDate
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val dirPath = path.substring(0, path.lastIndexOf("/"))
                        if (size == 0L) {
                            Log.info("path:$path size == 0")
                            continue
                        }
                        val mediaFile = MediaFile(null, title, path,
                            dirPath, realModified, realModified, size, 2, 0, false, 0, ""
                        )
                        Log.info("scanFile $mediaFile $mimeType")
                        mediaList.add(mediaFile)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                cursor.close()
                insertMedia(mediaList)
                Log.info("scanVideoFiles finish:" + (System.currentTimeMillis() - startTime) / 1000 + "s")
                val videoFiles = mediaDao(appContext).mediaByType(2)
                videoLiveData.postValue(videoFiles)
            }
        }
    }

    /**
     * Decides on TaskRunner whether a directory pass is needed by comparing the current MediaStore
     * markers with those saved after the last finished pass. Without permission 1 the fields keep
     * their previous values, which are 0 before any read. Saved values default to -1, so before
     * the first finished pass any marker other than -1 triggers restartScan.
     */
    private fun checkMediaChanges() {
        TaskRunner.execute {
            if (MediaStoreUtils.hasPermission(appContext, 1)) {
                lastMediaId = MediaStoreUtils.getLastMediaId(appContext)
                lastMediaDateId = MediaStoreUtils.getLastMediaDateId(appContext)
            }
            val preferences = PrefsHelper.get(appContext).preferences
            val lastId = preferences.getLong("last_media_id", -1)
            val lastDateId = preferences.getLong("last_media_date_id", -1)
            Log.info("lastMediaId:$lastId lastMediaDateId:$lastDateId")
            if (lastMediaId != lastId || lastMediaDateId != lastDateId) {
                //data changed, need scan
                Log.info("loadSDcardData")
                try {
                    restartScan()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Log.info("not load sdcard data")
            }
        }
    }

    /**
     * Public re-check with the same steps as the constructor: the marker check, then the
     * Android-folder walk throttled to once every two hours, with the timestamp saved before the
     * walk is queued. checkMediaChanges queues its own task, so this task only schedules it.
     */
    fun checkLastMediaChanged() {
        Log.info("checkLastMediaChanged")
        TaskRunner.execute {
            checkMediaChanges()
            val preferences = PrefsHelper.get(appContext).preferences
            val lastScanAndroidDirTime = preferences.getLong("last_scan_android_dir", -1)
            val now = System.currentTimeMillis()
            if ((now - lastScanAndroidDirTime) > 2 * 60 * 60 * 1000) {
                preferences.edit().putLong("last_scan_android_dir", now).apply()
                TaskRunner.execute {
                    try {
                        scanAndroidPath(androidScanCount)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                Log.info("not scan android dir")
            }
        }
    }

    companion object {
        /**
         * SYNCHRONIZED lazy initialization builds the single instance on the first getInstance, so
         * the constructor's checks and scans run once per process.
         */
        private val instance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FileDataProvider() }
        fun getInstance(): FileDataProvider {
            return instance.value
        }
    }
}
