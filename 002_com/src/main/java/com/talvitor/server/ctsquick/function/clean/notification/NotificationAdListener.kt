/*
 * Ad callback for the notification cleaning screen: only dismissal acts, recycling the shown ad
 * and having the activity clear and release its cached ad.
 */
package com.talvitor.server.ctsquick.function.clean.notification

import com.lbe.uniads.AdListener
import com.lbe.uniads.UniAds

class NotificationAdListener(private val activity: NotificationCleaningActivity) : AdListener {
  override fun onAdShow(ads: UniAds) {

  }

  override fun onAdDismiss(ads: UniAds) {
    ads.recycle()
    activity.closeAndRecycleAd()
  }

  override fun onAdInteraction(ads: UniAds) {

  }
}
