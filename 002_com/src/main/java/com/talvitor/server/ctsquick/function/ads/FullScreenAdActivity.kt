package com.talvitor.server.ctsquick.function.ads

import ads.AdManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Shows one placement's full-screen ad over a blank, see-through screen and closes when the ad is over (or when
 * there is none). Started with launchSplash, it opens the main page before closing, so the user stays in the app.
 */
class FullScreenAdActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the ad of the first start has been handled already.
        if (savedInstanceState != null) {
            finish()
            return
        }
        val placement = intent.getStringExtra(EXTRA_PLACEMENT) ?: ""
        val launchSplash = intent.getBooleanExtra(EXTRA_LAUNCH_SPLASH, false)
        AdManager.showAd(this, placement) {
            if (launchSplash && !isFinishing && !isDestroyed) {
                startActivity(Intent().setClassName(this, MAIN_ACTIVITY))
            }
            finish()
        }
    }

    companion object {
        private const val EXTRA_PLACEMENT = "placement"
        private const val EXTRA_LAUNCH_SPLASH = "extra_launch_splash"
        private const val MAIN_ACTIVITY = "com.talvitor.server.ctsquick.function.main.MainActivity"

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, placement: String, launchSplash: Boolean = false) {
            val intent = Intent(context, FullScreenAdActivity::class.java)
                .putExtra(EXTRA_PLACEMENT, placement)
                .putExtra(EXTRA_LAUNCH_SPLASH, launchSplash)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
