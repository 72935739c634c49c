package model

/**
 * A folder that holds scanned files. [lastId] identifies its content (see createMediaIdentity);
 * [subfolderCount] and [sortOrder] belong to the stored row and are not set by a scan.
 */
data class FileDirectory(
    var path: String = "",
    var thumbnail: String = "",
    var name: String = "",
    var fileCount: Int = 0,
    var folderCount: Int = 0,
    var modified: Long = 0,
    var size: Long = 0,
    var extra: String = "",
    var lastId: Long = 0,
    var subfolderCount: Int = 0,
    var sortOrder: Int = 0
) {
    fun isRecycleBin(): Boolean = path == RECYCLE_BIN

    companion object {
        const val RECYCLE_BIN = "recycle_bin"
    }
}
