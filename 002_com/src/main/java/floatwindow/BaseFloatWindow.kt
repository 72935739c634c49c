package floatwindow

import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * A window of its own over the given (activity) context: subclasses give its layout params and its view. It is added
 * to the context's WindowManager on show and removed on dismiss; a back key pressed while it has focus goes to
 * onBackPressed.
 */
abstract class BaseFloatWindow(val context: Context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var params: WindowManager.LayoutParams? = null
    private var root: FrameLayout? = null

    abstract fun onCreateWindowParams(): WindowManager.LayoutParams

    abstract fun onCreateView(inflater: LayoutInflater): View

    open fun show() {
        if (root != null) return
        val frame = object : FrameLayout(context) {
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onBackPressed()
                    return true
                }
                return super.dispatchKeyEvent(event)
            }
        }
        frame.addView(onCreateView(LayoutInflater.from(context)))
        val p = onCreateWindowParams()
        params = p
        root = frame
        windowManager.addView(frame, p)
    }

    fun dismiss() {
        val frame = root ?: return
        root = null
        windowManager.removeViewImmediate(frame)
    }

    open fun onBackPressed() {
        dismiss()
    }

    fun setFocusable(focusable: Boolean) {
        val p = params ?: return
        p.flags = if (focusable) p.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
        else p.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        root?.let { windowManager.updateViewLayout(it, p) }
    }
}
