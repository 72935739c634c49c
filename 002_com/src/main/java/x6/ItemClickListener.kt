package x6

/**
 * Told which item of a BaseAdapter row was tapped.
 */
interface ItemClickListener<T> {
    fun onItemClick(item: T)
}
