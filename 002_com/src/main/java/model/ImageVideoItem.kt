package model

import media.MediaFile

/**
 * A file shown in a list, with its tick. Its key is the md5 of the duplicate group it belongs to.
 */
class ImageVideoItem(val file: MediaFile) {
    private var key: String? = null
    var isSelected: Boolean = false

    fun setKey(key: String?) {
        this.key = key
    }

    fun getKey(): String? = key

    override fun toString(): String = "ImageVideoItem(${file.path}, selected=$isSelected)"
}
