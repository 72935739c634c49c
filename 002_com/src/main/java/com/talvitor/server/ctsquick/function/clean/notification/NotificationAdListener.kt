package com.talvitor.server.ctsquick.function.clean.notification

import adapi.AdInteractionCallback
import com.lbe.uniads.a_2

class NotificationAdListener(private val activity: NotificationCleaningActivity) : AdInteractionCallback {
  override fun onAdShow(ads: a_2) {

  }

  override fun onAdDismiss(ads: a_2) {
    // Recycles the ad passed in, then empties the activity's container and clears its cached ad.
    ads.recycle()
    activity.closeAndRecycleAd()
  }

  override fun onAdInteraction(ads: a_2) {

  }
}
