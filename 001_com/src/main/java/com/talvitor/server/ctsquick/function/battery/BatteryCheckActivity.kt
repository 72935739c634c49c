/*
 * Runs a battery check screen that shows live battery details from BatteryViewModel and plays an
 * animation when the optimize area is tapped. A companion-level 12-hour cooldown, stored through
 * SpHelper, decides whether launch opens this screen or goes straight to the recommendation page.
 * Two LiveData flags, one for the animation ending and one for the startup ad closing, must both
 * be true before the recommendation page opens and the screen finishes. Back, close and skip
 * instead open a stop dialog, whose stop button leads to a separate ad and then to finishing.
 */
package com.talvitor.server.ctsquick.function.battery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.function.common.CompleteOutRecommendType
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.ads.AdManager
import com.talvitor.server.ctsquick.function.util.ClickGuard
import com.lbe.matrix.SystemInfo
import kotlin.random.Random
import analytics.EventParams
import analytics.EventTracker
import base.BaseActivity
import databinding.ActivityBatteryCheckBinding
import dialog.StopConfirmDialog
import storage.SpHelper
import viewmodel.BatteryViewModel
import viewmodel.BatteryViewModel.BatteryInfo
import java.util.concurrent.TimeUnit

class BatteryCheckActivity : BaseActivity<BatteryViewModel, ActivityBatteryCheckBinding>() {
   companion object {
      private const val FEATURE_KEY = "battery"
      private const val CD_KEY = "bat_check_cd"
      /**
       * 12 hours is 43,200,000 ms.
       */
      private val COOLDOWN_MILLIS = TimeUnit.HOURS.toMillis(12L)
      /**
       * This is computed once, when the companion is first initialized, so every screen in the
       * same process shows the same value, drawn from 80 to 98 inclusive.
       */
      private val randomPercent = IntRange(80, 98).random(Random.Default).toString()

      /**
       * The comparison is strict. With no stored time the default of 0 makes the gap huge, so it
       * returns true; a time stored 10 hours ago gives 36,000,000, which is not above 43,200,000,
       * so it returns false.
       */
      fun isCooldownOver(): Boolean {
         return System.currentTimeMillis() - SpHelper.getLong(CD_KEY, 0L) > COOLDOWN_MILLIS
      }

      fun markShown() {
         SpHelper.putLong(CD_KEY, System.currentTimeMillis())
      }

      /**
       * During the cooldown the recommendation page opens directly with a blank result, and the
       * stored time is not refreshed.
       */
      fun launch(context: Context, source: String) {
         if (isCooldownOver()) {
            val intent = Intent(context, BatteryCheckActivity::class.java)
            intent.putExtra("source", source)
            context.startActivity(intent)
         } else {
            val res = context.resources
            NewRecommandActivity.show(
               context = context,
               title = res.getString(R.string.rec_battery_saver),
               desc = res.getString(R.string.rec_battery_saver_desc),
               result = " ",
               type = CompleteOutRecommendType.BATTERY_OPTIMIZING,
               finishShowEvent = "event_battery_optimization_finish_page_show",
               source = source,
               closeEvent = "event_battery_optimization_finish_page_close"
            )
         }
      }
   }

   /**
    * This holds the dialog most recently created by loadAd so that stopAd can dismiss it; each
    * back press replaces it.
    */
   private var adController: StopConfirmDialog? = null
   /**
    * This is set by the dialog's stop button and makes finishAndRecommend return before opening
    * the recommendation page.
    */
   private var userTapped = false
   lateinit var mBatteryInfo: BatteryInfo
   /**
    * Both flags start false and are set from callbacks through postValue, so the change reaches
    * the observers later on the main thread.
    */
   private val animationEnded = MutableLiveData(false)
   private val adClosed = MutableLiveData(false)

   override fun getLayoutId() = R.layout.activity_battery_check

   override fun getViewModelClass() = BatteryViewModel::class.java

   /**
    * Back, close and skip all go here, so none of them closes the screen directly.
    */
   override fun onBackPressed() = loadAd()

   override fun setupViews() {
      AdManager.preload(this, "battery_opt_finish_standalone")
      val source = intent.getStringExtra("source")
      EventTracker.trackWithParams(
         "event_battery_optimization_page_show",
         EventParams().put("source", source).build()
      )

      with(binding) {
         layoutClose.setOnClickListener { onBackPressed() }
         tvSkip.setOnClickListener { onBackPressed() }
         tvLevelPercent.text = randomPercent
         lavBatteryAnimation?.e(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
               super.onAnimationEnd(animation)
               animationEnded.postValue(true)
            }
         })
         layoutOptimize?.setOnClickListener {
            EventTracker.track("event_battery_optimization_use_click")
            // The animation plays only when ClickGuard.check() returns true.
            if (ClickGuard.check()) playAnimation()
         }
      }

      viewModel.batteryInfoLiveData.observe(this) { info ->
         if (info != null) {
            // This is the only assignment, so reading mBatteryInfo before the first non-null value
            // throws.
            mBatteryInfo = info
            bindBatteryInfo(mBatteryInfo)
         }
      }
      // The result page opens only once both the animation and the ad have finished
      animationEnded.observe(this) {
         // Whichever flag turns true second triggers the finish. The initial false values seen on
         // registration do nothing.
         if (it == true && adClosed.value == true) finishAndRecommend()
      }
      adClosed.observe(this) {
         if (it == true && animationEnded.value == true) finishAndRecommend()
      }

      loadFinishAd()
   }

   private fun playAnimation() {
      with(binding) {
         layoutBottom.visibility = View.INVISIBLE
         layoutBatteryInfo.visibility = View.VISIBLE
         lavBatteryAnimation.s()
      }
   }

   private fun bindBatteryInfo(batteryInfo: BatteryInfo) {
      with(binding) {
         tvBatteryLevel.text = batteryInfo.level.toString()
         tvBatteryPowerStatus.setDesc(if (batteryInfo.isCharging) "充电中" else "放电中")
         tvBatteryPower.setDesc(batteryInfo.power)
         tvBatteryModel.setDesc(batteryInfo.model)
         tvBatteryTechnology.setDesc(batteryInfo.technology)
         tvBatteryHealth.setDesc(batteryInfo.health)
         tvBatteryTemperature.setDesc(batteryInfo.temperature)
      }
   }

   override fun onDestroy() {
      super.onDestroy()
      stopAd()
      viewModel.batteryInfoLiveData.removeObservers(this)
   }

   private fun stopAd() {
      val ctrl = adController
      if (ctrl?.isShowing == true) adController?.dismiss()
   }

   private fun finishAndRecommend() {
      stopAd()
      // The dialog is dismissed before this check, even when the stop path has taken over.
      if (userTapped) return
      // Removing both observers keeps a later flag update from running this twice.
      animationEnded.removeObservers(this)
      adClosed.removeObservers(this)
      NewRecommandActivity.show(
         context = this,
         title = resources.getString(R.string.rec_battery_saver),
         desc = resources.getString(R.string.rec_battery_saver_desc),
         type = CompleteOutRecommendType.BATTERY_OPTIMIZING,
         source = ""
      )
      // Recording the time makes launch show the recommendation page instead of this screen for
      // the next 12 hours.
      markShown()
      finish()
   }

   private fun loadFinishAd() {
      // The startup ad uses an empty placement string; its close callback is the only thing that
      // sets adClosed.
      AdManager.show(this, "") {
         adClosed.postValue(true)
      }
   }

   private fun loadAd() {
      val ctrl = StopConfirmDialog(this)
      adController = ctrl
      ctrl.setFeature(FEATURE_KEY)
      ctrl.setOnStopClickListener {
         userTapped = true
         showFinishAd()
      }
      // The dialog is shown only when SystemInfo.u(this) is true; otherwise the back press has no
      // visible effect.
      if (SystemInfo.u(this)) ctrl.show()
   }

   private fun showFinishAd() {
      AdManager.show(this, "battery_opt_finish_standalone") {
         // After the ad, the screen finishes only if SystemInfo.u(this) is true.
         if (SystemInfo.u(this)) finish()
      }
   }
}
