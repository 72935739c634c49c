/*
 * Orders media files by their modified value, smallest first.
 */
package app.filemanager

import media.MediaFile

class ModifiedDateComparator : Comparator<MediaFile> {
    override fun compare(o1: MediaFile, o2: MediaFile): Int {
        return compareValues(o1.modified, o2.modified)
    }
}
