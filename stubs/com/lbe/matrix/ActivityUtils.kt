// Stand-in for the maker's device utilities (com.lbe.matrix, not served by any registry): activity and screen helpers,
// each computed from the Android APIs.
package com.lbe.matrix

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

object ActivityUtils {

    /** The activity exists and is neither finishing nor destroyed. */
    @JvmStatic
    fun isAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources(context).displayMetrics)
        return (if (px >= 0) px + 0.5f else px - 0.5f).toInt()
    }

    @JvmStatic
    fun getDisplayWidth(context: Context?): Int = resources(context).displayMetrics.widthPixels

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = resources(context)
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Transparent status bar with the content drawn under it; darkIcons asks for dark status bar icons. */
    @JvmStatic
    fun setStatusBarTransparent(activity: Activity?, darkIcons: Boolean) {
        val window = activity?.window ?: return
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        var flags = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = if (darkIcons) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decor.systemUiVisibility = flags
    }

    /** Moves the view's content below the status bar: the status bar height joins its top padding (and a fixed height). */
    @JvmStatic
    fun setStatusBarPaddingTop(view: View?) {
        view ?: return
        val offset = getStatusBarHeight(view.context)
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += offset
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + offset, view.paddingRight, view.paddingBottom)
    }

    /** Moves the view below the status bar: by its top margin when asMargin (and it has margins), else by its top padding. */
    @JvmStatic
    fun setViewStatusBarOffset(view: View?, asMargin: Boolean) {
        view ?: return
        val offset = getStatusBarHeight(view.context)
        val lp = view.layoutParams
        if (asMargin && lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin += offset
            view.layoutParams = lp
        } else {
            view.setPadding(view.paddingLeft, view.paddingTop + offset, view.paddingRight, view.paddingBottom)
        }
    }

    /** The activity's window has a display cutout (notch). */
    @JvmStatic
    fun hasNotch(activity: Activity?): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false
        val insets = activity?.window?.decorView?.rootWindowInsets ?: return false
        return insets.displayCutout != null
    }

    private fun resources(context: Context?): Resources = context?.resources ?: Resources.getSystem()
}
