/*
 * Shows a full-screen, non-cancelable guide dialog inside an otherwise empty activity, using
 * whatever layout resource the caller passed through createIntent. A missing or zero layout
 * finishes the activity at once. Tapping the layout's id_dialog_icon view, or cancelling,
 * dismisses the dialog and may finish the host activity. The two accessibility guide layouts also
 * get their title text filled in from PermissionChecker.
 */
package com.talvitor.server.ctsquick.function.clean.accelerate

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.ui.widget.BaseDialog
import com.lbe.matrix.SystemInfo
import com.torsavio.library.common.utils.PermissionChecker

class ApplyPermissionGuideActivity : AppCompatActivity(){

    companion object {

        private const val EXTRA_GUIDE_LAYOUT = "EXTRA_GUIDE_LAYOUT"

        /**
         * NEW_TASK lets callers start the guide from a non-Activity context.
         */
        fun createIntent(ctx: Context, @LayoutRes layoutRes: Int): Intent {
            return Intent(ctx, ApplyPermissionGuideActivity::class.java).apply {
                putExtra(EXTRA_GUIDE_LAYOUT, layoutRes)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }

    private var guideDialog: GuideDialog? = null

    override fun onCreate(bundle: Bundle?) {
        // Called before super.onCreate so the activity opens with no transition animation.
        overridePendingTransition(0, 0)
        super.onCreate(bundle)
        val layoutRes = intent.getIntExtra(EXTRA_GUIDE_LAYOUT, 0)
        // The value 0 is the default for an absent extra, so a missing layout ends the activity
        // without showing anything.
        if (layoutRes > 0) {
            guideDialog = GuideDialog(this, layoutRes)
            guideDialog!!.show()
        } else {
            finish()
        }

    }

    private class GuideDialog(context: Context, @LayoutRes private var layoutRes: Int) : BaseDialog(context), View.OnClickListener {
        override fun show() {
            super.show()
            // Cancelability is turned off after super.show.
            setCancelable(false)
        }

        private fun closeGuide() {
            dismiss()
            val activity = context as AppCompatActivity
            // Dismisses the dialog every time, but finishes the host activity only when
            // SystemInfo.u returns true.
            if (SystemInfo.u(activity)) {
                activity.finish()
            }
        }

        override fun createView(inflater: LayoutInflater): View {
            val view = inflater.inflate(layoutRes, null)
            // Every guide layout passed in needs a view with id_dialog_icon; it is the one tap
            // target that closes the guide.
            view.findViewById<View>(R.id.id_dialog_icon).setOnClickListener(this)
            bindGuideText(view, layoutRes)
            return view
        }

        private fun bindGuideText(view: View, @LayoutRes layoutRes: Int) {
            when (layoutRes) {
                // Other layouts keep whatever title their XML defines.
                R.layout.dialog_guide_accessibility_from_clean, R.layout.dialog_guide_accessibility_from_cpu -> {
                    val title = view.findViewById<TextView>(R.id.id_dialog_title)
                    title.text = PermissionChecker.getGuideTitle()
                }
            }
        }

        override fun onClick(v: View) {
            closeGuide()
        }

        /**
         * Fills the screen with a transparent window format, anchored to the bottom.
         */
        override fun createLayoutParams(): WindowManager.LayoutParams {
            val params = WindowManager.LayoutParams()
            params.gravity = Gravity.BOTTOM
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.format = PixelFormat.TRANSPARENT
            return params
        }

        override fun onCancel() {
            // Routes cancel through the same closing path as a tap, before the base handling.
            closeGuide()
            super.onCancel()
        }
    }
}
