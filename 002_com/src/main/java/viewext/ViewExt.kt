/*
 * Shorthands for visibility; hide uses GONE, so layout skips the view.
 */
package viewext

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.isAttached(): Boolean = isAttachedToWindow
