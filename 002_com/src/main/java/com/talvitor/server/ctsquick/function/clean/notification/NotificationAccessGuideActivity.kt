package com.talvitor.server.ctsquick.function.clean.notification

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.clean.accelerate.ApplyPermissionGuideActivity

/**
 * Shown over the system's notification-access page: a floating guide that names this app, whose switch the user
 * turns on there. Closing the guide finishes this activity.
 */
class NotificationAccessGuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        ApplyPermissionGuideActivity.FloatGuideWindow(this, R.layout.lbesec_apply_permission_guide).show()
    }
}
