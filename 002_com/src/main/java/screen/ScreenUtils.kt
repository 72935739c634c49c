package screen

import android.content.Context

/**
 * Screen measures.
 */
object ScreenUtils {

    /**
     * The width of the display in pixels.
     */
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
