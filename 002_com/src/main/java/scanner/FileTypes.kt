/*
 * Sorts a path into image, video, audio or document by its lower-cased extension; the four sets
 * share no extension, so at most one test is true, and a path may match none.
 */
package scanner

/**
 * The kind of a file, told by its extension.
 */
object FileTypes {
    private val IMAGES = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif")
    private val VIDEOS = setOf("mp4", "3gp", "mkv", "avi", "mov", "webm", "flv", "wmv", "m4v", "ts")
    private val AUDIOS = setOf("mp3", "wav", "aac", "m4a", "ogg", "flac", "amr", "wma", "opus", "mid")
    private val DOCUMENTS = setOf(
        "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "rtf", "csv", "epub", "md"
    )

    fun isImage(path: String): Boolean = extension(path) in IMAGES

    fun isVideo(path: String): Boolean = extension(path) in VIDEOS

    fun isAudio(path: String): Boolean = extension(path) in AUDIOS

    fun isDocument(path: String): Boolean = extension(path) in DOCUMENTS

    /**
     * The last path segment is taken first, so a dot in a folder is ignored: "/a.b/photo.JPG"
     * gives "jpg", while "/a.b/readme" gives "" and matches no set.
     */
    private fun extension(path: String): String = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
}
