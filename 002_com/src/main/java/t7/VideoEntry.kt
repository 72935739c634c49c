package t7

/**
 * One short-video app whose videos the cleaner looks for: its type (17 Douyin, 18 Kuaishou), package, shown name
 * and the folders, relative to the shared storage root, where it keeps its videos.
 */
data class VideoEntry(val type: Int, val packageName: String, val name: String, val paths: List<String>)
