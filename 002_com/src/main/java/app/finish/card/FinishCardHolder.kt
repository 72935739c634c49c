/*
 * Shows one recommendation card on a finish page and turns a tap on its action button into the
 * matching feature screen. bind stores the card's info and fills its views, and the click listener
 * set in init reads that info to pick a branch by type. Each branch sends a click event and starts
 * the feature, then closes the hosting activity. Storage- and location-gated features first check
 * access; without it they show a permission dialog instead, which either opens the access settings
 * page or asks for the permission under a per-card request code. iconResFor picks the button
 * background for each type.
 */
package app.finish.card

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import analytics.EventParams
import analytics.EventTracker
import app.permission.UsePermissionDialog
import app.toast.NotificationAccessChecker
import app.util.PermissionHelpers
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecItemCompleteLayoutBinding
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity
import com.talvitor.server.ctsquick.function.ash.AshRemovalActivity
import com.talvitor.server.ctsquick.function.battery.BatteryCheckActivity
import com.talvitor.server.ctsquick.function.clean.accelerate.AccelerateActivity
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity
import com.talvitor.server.ctsquick.function.clean.notification.NotificationCleanActivity
import com.talvitor.server.ctsquick.function.clean.wechat.WxCleanActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity
import com.talvitor.server.ctsquick.function.power.PowerSavingActivity
import com.talvitor.server.ctsquick.function.video.VideoCleanActivity
import com.talvitor.server.ctsquick.function.wifi.WiFiAccelerateActivity
import com.talvitor.server.ctsquick.function.wifi.WifiChannelOptimizeActivity

/**
 * Holds the binding so bind and the click listener share the same views. The info field links the
 * last bind to later taps.
 */
class FinishCardHolder(val binding: LbesecItemCompleteLayoutBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
        // Opens the feature of the bound card and closes the finish page
        binding.tvActionBut.setOnClickListener { v ->
            val info = info ?: return@setOnClickListener
            val type = info.type()
            val context = itemView.context
            // One builder serves the whole tap. Each branch calls build() once for its own event,
            // and every event carries the finish_page location.
            val params = EventParams().put("location", "finish_page")
            when (type) {
                RecommendType.MEMORY_ACCELERATE -> {
                    EventTracker.track("event_powerful_acceleration_click", params.build())
                    // The percent comes from static state on ThorHomeFragment, so the value shown
                    // is whatever that fragment last stored, not something held by this card.
                    AccelerateActivity.launchOrRecommend(context, "finish_page", percent = ThorHomeFragment.accelerateData)
                    finishHost(context)
                }
                RecommendType.GARBAGE_CLEAN -> {
                    EventTracker.track("event_trash_clean_click", params.build())
                    // With storage access the feature opens and the page closes. Without it, the
                    // page stays open; a dialog is shown only when the context is an Activity, and
                    // otherwise the tap has no visible effect.
                    if (NotificationAccessChecker.hasStoragePermission()) {
                        ObvaLioActivity.launch(context, "finish_page")
                        finishHost(context)
                    } else if (context is Activity) {
                        // Each permission-gated card passes its own request code, which is handed
                        // on to PermissionHelpers.requestStoragePermission.
                        showPermissionDialog(context, 5)
                    }
                }
                RecommendType.WX_CLEAN -> {
                    EventTracker.track("event_wechat_clean_click", params.build())
                    if (NotificationAccessChecker.hasStoragePermission()) {
                        WxCleanActivity.start(context, "finish_page")
                        finishHost(context)
                    } else if (context is Activity) {
                        showPermissionDialog(context, 1)
                    }
                }
                RecommendType.WIFI_ACCELERATE -> {
                    EventTracker.track("event_network_acceleration_click", params.build())
                WiFiAccelerateActivity.launch(context, "finish_page")
                finishHost(context)
            }
                RecommendType.POWER_SAVE -> {
                EventTracker.track("event_phone_battery_saving_click", params.build())
                PowerSavingActivity.launch(context, "finish_page")
                finishHost(context)
                }
                RecommendType.PHONE_MANAGER -> {
                EventTracker.track("event_phone_butler_click", params.build())
                // startIfAllowed may decide not to open the screen, but the finish page is closed
                // either way.
                PhoneManagerActivity.startIfAllowed(context, "finish_page", ThorHomeFragment.source)
                finishHost(context)
                }
                RecommendType.KUAI_SHOU -> {
                    EventTracker.track("event_kuaishou_clean_click", params.build())
                    if (NotificationAccessChecker.hasStoragePermission()) {
                        // DOU_YIN, KUAI_SHOU and VIDEO_CLEAN all open VideoCleanActivity; only the
                        // integer passed here and the permission request code differ between them.
                        VideoCleanActivity.Companion.start(context, 18, "finish_page")
                        finishHost(context)
                    } else if (context is Activity) {
                        showPermissionDialog(context, 2)
                    }
                }
                RecommendType.BATTERY_OPTIMIZING -> {
                    EventTracker.track("event_battery_optimization_click", params.build())
                    BatteryCheckActivity.Companion.launch(context, "finish_page")
                    finishHost(context)
                }
                RecommendType.DOU_YIN -> {
                    EventTracker.track("event_douyin_clean_click", params.build())
                    if (NotificationAccessChecker.hasStoragePermission()) {
                        VideoCleanActivity.Companion.start(context, 17, "finish_page")
                        finishHost(context)
                    } else if (context is Activity) {
                        showPermissionDialog(context, 3)
                    }
                }
                RecommendType.VIDEO_CLEAN -> {
                    // This branch sends no click event, whether or not access is granted.
                    if (NotificationAccessChecker.hasStoragePermission()) {
                        VideoCleanActivity.Companion.start(context, 16, "finish_page")
                        finishHost(context)
                    } else if (context is Activity) {
                        showPermissionDialog(context, 4)
                    }
                }
                RecommendType.NOTIFICATION_CLEAN -> {
                    EventTracker.track("event_notificationbar_clean_click", params.build())
                    NotificationCleanActivity.start(context, "finish_page")
                    finishHost(context)
                }
                RecommendType.ANTIVIRUS -> {
                    EventTracker.track("event_antivirus_click", params.build())
                    AntiVirusActivity.startAntiVirus(context, "finish_page")
                    finishHost(context)
                }
                RecommendType.ASH_REMOVE -> {
                    EventTracker.track("event_clear_dust_click", params.build())
                    AshRemovalActivity.start(context, "finish_page")
                    finishHost(context)
                }
                RecommendType.NETWORK_OPTIMIZE -> {
                    // Here the click event is sent only when location access is already granted,
                    // so taps that end in the dialog are not counted.
                    if (NotificationAccessChecker.hasLocationPermission()) {
                        EventTracker.track("event_channel_optimization_click", params.build())
                WifiChannelOptimizeActivity.launch(context, "finish_page")
                finishHost(context)
            } else {
                        // Location requests from this card use code 7, which is passed on to
                        // PermissionHelpers.requestLocationPermission.
                        showAuthorityDialog(context as Activity, 7)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Written only by bind and read only by the click listener. It stays null until the first bind
     * and is replaced each time the holder is rebound.
     */
    var info: FinishCardInfo? = null

    /**
     * Closes the host only when the context is an Activity; for any other context the call does
     * nothing.
     */
    fun finishHost(context: Context) {
        if (context is Activity) {
            context.finish()
        }
    }

    /**
     * toSettings is read once, when the dialog is built, and the same value decides both the
     * button text and what confirm does. A change in access while the dialog is open does not
     * change its behaviour.
     */
    fun showPermissionDialog(activity: Activity, type: Int) {
        val dialog = UsePermissionDialog(activity)
        // The location dialog passes 1 here, so this value is the only setup difference between
        // the two dialogs apart from the settings check and the request call.
        dialog.updatePermissionText(2)
        val toSettings = NotificationAccessChecker.needsStorageSettings(activity)
        dialog.setUpActionText(toSettings)
        // Closing only dismisses the dialog: no event is sent and nothing is requested, so the
        // card can be tapped again.
        dialog.setCloseClickListener {
            dialog.dismiss()
        }
        dialog.setUpClickListener {
            EventTracker.track("authority_dialog_confirm")
            // When only the settings page can grant access, confirm opens it; otherwise it
            // requests the permission under the caller's code.
            if (toSettings) {
                NotificationAccessChecker.openAccessSettings(activity)
            } else {
                PermissionHelpers.requestStoragePermission(activity, type)
            }
            // The dialog is dismissed after either path. Any result of the request is delivered to
            // the activity under the given code, not to this holder.
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Works like showPermissionDialog, but for location access; it is used only by the
     * NETWORK_OPTIMIZE card.
     */
    fun showAuthorityDialog(activity: Activity, type: Int) {
        val dialog = UsePermissionDialog(activity)
        dialog.updatePermissionText(1)
        val toSettings = NotificationAccessChecker.needsLocationSettings(activity)
        dialog.setUpActionText(toSettings)
        dialog.setCloseClickListener {
            dialog.dismiss()
        }
        dialog.setUpClickListener {
            EventTracker.track("authority_dialog_confirm")
            if (toSettings) {
                NotificationAccessChecker.openAccessSettings(activity)
            } else {
                // type is the request code handed in by the caller, 7 for the network optimize
                // card.
                PermissionHelpers.requestLocationPermission(activity, type)
            }
            dialog.dismiss()
        }
        dialog.show()
            }

    /**
     * The button background comes from the recommendType argument, not from info.type(). The
     * caller must pass the type that matches info, or the background and the tap action will
     * disagree.
     */
    fun bind(info: FinishCardInfo, recommendType: RecommendType) {
        this.info = info
        binding.ivIconView.setImageResource(info.iconRes())
            binding.tvActionBut.text = info.actionText()
            binding.tvContent.text = info.content()
            binding.tvTitle.text = info.title()
        // Context.getDrawable resolves the resource ID against the item view's theme.
        binding.tvActionBut.background = itemView.context.getDrawable(iconResFor(recommendType))
    }

    // Background of the action button for each card type
    fun iconResFor(info: RecommendType): Int {
        // WIFI_ACCELERATE and NETWORK_OPTIMIZE share one background. Types not listed, such as
        // GARBAGE_CLEAN, PHONE_MANAGER, VIDEO_CLEAN and NOTIFICATION_CLEAN, fall through to the
        // generic clean card background.
        return when (info) {
            RecommendType.MEMORY_ACCELERATE -> R.drawable.lbesec_ic_complete_boost_card_icon
            RecommendType.WX_CLEAN -> R.drawable.lbesec_ic_complete_card_wx_clean_icon
            RecommendType.DOU_YIN -> R.drawable.lbesec_ic_complete_card_dy_clean_icon
            RecommendType.KUAI_SHOU -> R.drawable.lbesec_ic_complete_card_ks_clean_icon
            RecommendType.WIFI_ACCELERATE, RecommendType.NETWORK_OPTIMIZE -> R.drawable.lbesec_ic_complete_wifi_accelerate_card_icon
            RecommendType.BATTERY_OPTIMIZING -> 2131231042
            RecommendType.POWER_SAVE -> R.drawable.lbesec_ic_result_complete_card_power_save_icon
            RecommendType.ANTIVIRUS -> R.drawable.lbesec_ic_result_complete_card_kill_virus_icon
            RecommendType.ASH_REMOVE -> R.drawable.lbesec_ic_complete_ash_removal_card_icon
            else -> R.drawable.lbesec_ic_complete_clean_card_icon
        }
    }
            }
