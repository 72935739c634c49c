package media

/**
 * One video file found by the short-video cleaner; isSelected marks it for deletion.
 */
class VideoItem(val path: String, val name: String, val size: Long, val modified: Long) {
    var isSelected: Boolean = false
}
