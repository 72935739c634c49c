/*
 * Ends the notification cleaning flow once the fade finishes. It forces the completion image fully
 * visible, opens the recommend page with the cleaned count as text and the source, then finishes
 * the given activity.
 */
package com.talvitor.server.ctsquick.function.clean.notification

import android.animation.Animator
import anim.AnimatorEndListener
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType

class NotificationCleaningFinishListener(private val activity:NotificationCleaningActivity, private val size: Int, private val source: String?) : AnimatorEndListener {
  override fun onAnimationEnd(animation: Animator?) {
    activity.cleaningBinding().ivCleanComplete.alpha = 1.0f
    NewRecommandActivity.launchPage(activity, "通知栏清理", "成功清理",
      size.toString(), "条通知", RecommendType.NOTIFICATION_CLEAN,
      "event_notificationbar_clean_finish_page_show", source,
      "event_notificationbar_clean_finish_page_close")
    activity.finish()
  }
}
