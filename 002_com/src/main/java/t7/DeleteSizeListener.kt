package t7

/**
 * Told, on the deleting thread, the size in bytes of each file that VideoCleanManager.deleteSelected removed.
 */
fun interface DeleteSizeListener {
    fun onDeleteSize(size: Long)
}
