package app.toast

import android.os.SystemClock
import android.view.View

/**
 * Drops repeated taps: a click that comes less than [MIN_INTERVAL_MS] after the last click that passed is a double
 * click. One clock serves the whole app, so two buttons tapped in quick succession count as one double click.
 */
class ClickFilter private constructor() {
    private var lastClickTime = 0L

    /**
     * True (drop the click) when the last click that passed was less than [MIN_INTERVAL_MS] ago; otherwise the
     * click passes and starts a new interval. The view is not looked at.
     */
    @Synchronized
    fun isDoubleClick(view: View?): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL_MS) {
            return true
        }
        lastClickTime = now
        return false
    }

    companion object {
        const val MIN_INTERVAL_MS = 500L

        private val instance = ClickFilter()

        @JvmStatic
        fun getInstance(): ClickFilter = instance
    }
}
