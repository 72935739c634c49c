package filelink

import model.HomeFileItem

/**
 * One section of the home file card: its type ("media_type_*") and the thumbnails to show.
 */
class FileManagerItem(val type: String, val fileList: List<HomeFileItem>)
