package tools

import android.view.View

/**
 * Runs an action once a view has been laid out: at once if it already is, else after its next layout pass.
 */
class LayoutWaiter private constructor() {

    fun runOnLayout(view: View, action: () -> Unit) {
        if (view.isLaidOut && !view.isLayoutRequested) {
            action()
            return
        }
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                action()
            }
        })
    }

    companion object {
        val instance = LayoutWaiter()
    }
}
