// Stand-in for ru.noties:scrollable (not served by any registry): tells ScrollableLayout whether its inner scrolling
// view can still scroll in a direction (negative: up, positive: down).
package ru.noties.scrollable

fun interface CanScrollVerticallyDelegate {
    fun canScrollVertically(direction: Int): Boolean
}
