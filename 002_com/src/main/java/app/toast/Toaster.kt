/*
 * Shows short toast messages on the main thread and reuses one Toast, so a new message replaces
 * the previous text instead of stacking. Null contexts and finishing activities are skipped.
 */
package app.toast

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Toaster {

    var lastToast: Toast? = null

    fun canShowToast(context: Context?): Boolean {
        if (context == null) {
            return false
        }

        if (context is Activity) {
            if (context.isFinishing) {
                return false
            }
        }
        return true
    }

    fun showToast(context: Context, resId: Int) {
        if (canShowToast(context)) {
            showToastAsync(context, context.getString(resId))
        }
    }

    fun showToastAsync(context: Context?, msg: String?) {
        // Null or empty messages are dropped before a coroutine is launched.
        if (!TextUtils.isEmpty(msg) && canShowToast(context)) {
            GlobalScope.launch(Dispatchers.Main) {
                if (context != null) {
                    makeToast(context, msg, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    @SuppressLint("ShowToast")
    fun makeToast(context: Context, msg: String?, duration: Int) {
        // Any failure while creating or showing the toast is swallowed.
        try {
            // The first Toast is built from the application context, so the stored instance never
            // keeps an Activity alive. Later calls only update its text and duration.
            if (lastToast == null) {
                lastToast = Toast.makeText(context.applicationContext, msg, duration)
            } else {
                lastToast?.setText(msg)
                lastToast?.setDuration(duration)
            }
            lastToast?.show()
        } catch (throwable: Throwable) {
        }
    }
}
