package fileitem

/**
 * One category row of the file overview: its type ("media_type_*"), total size and up to two
 * previews (type -1 or an empty path for none).
 */
class FileMainItem(
    val type: String,
    val size: Long,
    val firstType: Int,
    val firstPath: String?,
    val secondType: Int,
    val secondPath: String?
)
