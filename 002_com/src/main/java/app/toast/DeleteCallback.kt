package app.toast

/**
 * The end of a delete that ran off the main thread, called on the main thread with its result (the number of
 * files deleted).
 */
interface DeleteCallback<T> {
    fun onDeleted(result: T)
}
