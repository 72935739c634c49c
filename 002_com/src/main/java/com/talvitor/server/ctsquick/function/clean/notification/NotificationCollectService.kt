package com.talvitor.server.ctsquick.function.clean.notification

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The notification listener whose access the notification cleaner asks for: while connected it collects the
 * clearable notifications of other apps in the bar, and cancels the ones the cleaner hands it.
 */
class NotificationCollectService : NotificationListenerService() {

    override fun onListenerConnected() {
        super.onListenerConnected()
        connected = this
        val active = activeNotifications ?: emptyArray()
        collected.value = active.filter { isCollected(it) }
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        if (connected === this) {
            connected = null
        }
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        if (isCollected(sbn)) {
            collected.value = collected.value.orEmpty().filter { it.key != sbn.key } + sbn
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        collected.value = collected.value.orEmpty().filter { it.key != sbn.key }
    }

    private fun isCollected(sbn: StatusBarNotification): Boolean = sbn.isClearable && sbn.packageName != packageName

    companion object {
        private var connected: NotificationCollectService? = null
        private val collected = MutableLiveData<List<StatusBarNotification>>(emptyList())

        /** The notifications collected so far (main thread). */
        @JvmStatic
        val notifications: LiveData<List<StatusBarNotification>>
            get() = collected

        /** Cancels the collected notifications with these keys; returns how many were cancelled. */
        @JvmStatic
        fun clean(keys: Collection<String>): Int {
            val service = connected ?: return 0
            val targets = collected.value.orEmpty().filter { it.key in keys }
            targets.forEach { service.cancelNotification(it.key) }
            collected.value = collected.value.orEmpty().filter { it.key !in keys }
            return targets.size
        }
    }
}
