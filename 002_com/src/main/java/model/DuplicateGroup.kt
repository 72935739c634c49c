package model

/**
 * Files with the same md5. [title], [type] and [path] come from the oldest copy, [size] counts
 * every copy.
 */
class DuplicateGroup(
    val type: Int,
    val title: String,
    val size: Long,
    var isSelected: Boolean,
    val path: String,
    val items: ArrayList<ImageVideoItem>,
    val md5: String?
)
