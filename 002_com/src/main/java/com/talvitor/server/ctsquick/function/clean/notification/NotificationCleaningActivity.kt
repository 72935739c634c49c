/*
 * Runs the notification cleaning screen. On start it requests a native express ad, then counts the
 * passed notification number down to zero over 1500 ms. Next it cross-fades the cleaning views
 * into the completion image over 800 ms and hands off to NotificationCleaningFinishListener, which
 * opens the result page and finishes. Animation callbacks check ActivityUtils.isAlive before
 * touching the binding. expressAdsCache holds at most one ad, and closeAndRecycleAd empties the
 * container and releases it; this runs from the ad close callback, the NotificationAdListener
 * dismissal, each load success and onDestroy.
 */
package com.talvitor.server.ctsquick.function.clean.notification

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import anim.AnimatorEndListener
import app.toast.AnimatorUtils
import dialog.ConfirmDialog
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.databinding.LbesecActivityNotificationCleaningBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.ActivityUtils
import com.lbe.uniads.AdExtensions
import com.lbe.uniads.AdLoadListener
import com.lbe.uniads.AdResult
import com.lbe.uniads.ExpressAd
import com.lbe.uniads.UniAdsManager
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import app.permission.DeterrentDialog
import analytics.EventTracker
import ads.AdManager
import screen.ScreenUtils

class NotificationCleaningActivity :
  BaseActivity<BaseViewModel, LbesecActivityNotificationCleaningBinding>() {
  private var mHandler: Handler? = null
  private var cleaningAnimation: Animation? = null
  private var deterrentDialog: ConfirmDialog? = null
  private var expressAdsCache: ExpressAd? = null

  /**
   * Can run more than once: after the first call expressAdsCache is null, so the recycle call is
   * skipped and only the container is cleared again.
   */
  fun closeAndRecycleAd() {
    binding.flAdsContainer.removeAllViews()
    expressAdsCache?.recycle()
    expressAdsCache = null
  }

  // Gives listeners outside this class access to the protected binding
  fun cleaningBinding(): LbesecActivityNotificationCleaningBinding = binding

  companion object {
    private const val EXTRA_SOURCE = "source"
    private const val EXTRA_SIZE = "size"

    fun start(context: Context, source: String?, size: Int) {
      // A count of zero or below skips this screen entirely and opens the recommend page with an
      // empty count. For example, size 0 launches NewRecommandActivity and this activity never
      // starts.
      if (size > 0) {
        val intent = Intent(context, NotificationCleaningActivity::class.java)
        intent.putExtra(EXTRA_SIZE, size)
        intent.putExtra(EXTRA_SOURCE, source)
        context.startActivity(intent)
      } else {
        NewRecommandActivity.launchPage(
          context, "通知栏清理", "已清理完成", "",
          "", RecommendType.NOTIFICATION_CLEAN,
          "event_notificationbar_clean_finish_page_show",
          source, "event_notificationbar_clean_finish_page_close"
        )
      }
    }
  }

  @SuppressLint("ResourceType")
  override fun initView() {
    // The ad load is requested first, so it runs alongside the countdown.
    loadNativeAd()
    val source = intent.getStringExtra(EXTRA_SOURCE)
    val size = intent.getIntExtra(EXTRA_SIZE, 0)
    mHandler = Handler(mainLooper)
    cleaningAnimation = AnimationUtils.loadAnimation(this, 2130837536)
    binding.ivAnimView.startAnimation(cleaningAnimation)
    // Animates from size down to 0 in 1500 ms and writes each intermediate value into tvSize. For
    // example, size 40 shows 40 and then falling numbers until it reaches 0.
    AnimatorUtils.startIntAnimator(size, 0, 1500,
      {
        binding.tvSize.text = it.animatedValue.toString()
      },
      object : AnimatorEndListener {
        override fun onAnimationEnd(animation: Animator?) {
          // The activity may have closed during the 1500 ms, for example through the back dialog.
          // Returning here stops the fade and the result page from starting.
          if (!ActivityUtils.isAlive(this@NotificationCleaningActivity)) {
            return
          }
          binding.tvCleaningContent.setText(2131820708)

          // Created once per run and captured by the fade end callback, so size and source reach
          // the result page.
          val finishListener = NotificationCleaningFinishListener(this@NotificationCleaningActivity, size, source)
          // Value t runs from 0 to 1 over 800 ms. fadeCleanViews sets rlCleaning alpha to 1 - t
          // and ivCleanComplete alpha to t, so at t = 0.25 they are 0.75 and 0.25.
          AnimatorUtils.startFloatAnimator(0F, 1F, 800, {
            if (ActivityUtils.isAlive(this@NotificationCleaningActivity)) {
              fadeCleanViews(this@NotificationCleaningActivity, it)
            }
          }, object : AnimatorEndListener {
            override fun onAnimationEnd(animation: Animator?) {
              if (ActivityUtils.isAlive(this@NotificationCleaningActivity)) {
                finishListener.onAnimationEnd(animation)
              }
            }
          })
        }
      })
  }

  private fun fadeCleanViews(activity: NotificationCleaningActivity, it: ValueAnimator) {
    activity.binding.rlCleaning.alpha = 1 - it.animatedValue as Float
    activity.binding.ivCleanComplete.alpha = it.animatedValue as Float
  }

  override fun getBindLayout(): Int = 2131493012
  override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

  /**
   * Back never leaves directly; the activity closes only through the dialog's confirm button.
   */
  override fun onBackPressed() {
    showDeterrentDialog()
  }

  /**
   * Any open deterrent dialog is dismissed before the activity is torn down, and the held ad is
   * cleared and recycled last.
   */
  override fun onDestroy() {
    deterrentDialog?.dismiss()
    super.onDestroy()
    closeAndRecycleAd()
  }

  /**
   * Each call builds a new dialog and overwrites deterrentDialog, so onDestroy dismisses only the
   * latest one.
   */
  fun showDeterrentDialog() {
    val dialog = DeterrentDialog(this)
    deterrentDialog = dialog
    dialog.setOnConfirmListener {
      EventTracker.track("event_clean_cancel_dialog_confirm_click")
      dialog.dismiss()
      // Confirm requests the interrupt ad and finishes right away, and the ad's Runnable also
      // calls finish().
      loadInterruptAd()
      finish()
    }
    dialog.setOnCancelListener {
      EventTracker.track("event_clean_cancel_dialog_cancel_click")
      dialog.dismiss()
    }
    dialog.show()
    EventTracker.track("event_clean_cancel_dialog_show")
  }

  private fun loadInterruptAd() {
    // The Runnable passed to AdManager finishes the activity.
    AdManager.showAd(this, "clean_notification_return_standalone", Runnable {
      finish()
    })
  }


  private fun loadNativeAd() {
    // The same ActivityUtils.isAlive check is repeated in onLoadSuccess before anything is added to the container.
    if (!ActivityUtils.isAlive(this)) {
      return
    }
    // Loading is skipped when AdManager has this placement disabled or UniAdsManager returns no
    // loader. onLoadFailure is empty, so on failure the container simply stays empty.
    if (!TextUtils.isEmpty("clean_notification_feed_native_express") &&
      AdManager.isAdEnabled("clean_notification_feed_native_express")
    ) {
      val adLoader = UniAdsManager.getInstance().createExpressLoader("clean_notification_feed_native_express")
      if (adLoader == null) {
        return
      }
      // Ad width is the screen width less 32 dp. For example, a 1080 px screen at density 3 gives
      // 1080 - 96 = 984 px.
      val width = ScreenUtils.getScreenWidth(this) - ActivityUtils.dpToPx(App.getApp().applicationContext, 32)
      adLoader.setAdsSize(width, ViewGroup.LayoutParams.MATCH_PARENT)
      // The close callback lets the ad's own close action clear the container and release the ad
      // through closeAndRecycleAd.
      adLoader.setExtension(AdExtensions.CLOSE_CALLBACK,
        object : AdExtensions.CloseCallback {
          override fun getActivity(): Activity {
            return this@NotificationCleaningActivity
          }

          override fun onClose(errorMsg: String?) {
            closeAndRecycleAd()
          }
        })
      adLoader.setLoadListener(object : AdLoadListener<ExpressAd> {
        override fun onLoadSuccess(adsCache: AdResult<ExpressAd>) {
          // Any earlier ad is released before the new one is stored, so no more than one ExpressAd
          // is held.
          closeAndRecycleAd()
          if (!ActivityUtils.isAlive(this@NotificationCleaningActivity)) {
            // If the activity died while loading, the result is released instead of being shown.
            adsCache.release()
            return
          }
          expressAdsCache = adsCache.get()
          if (expressAdsCache != null) {
            // NotificationAdListener ties the ad's dismissal back to closeAndRecycleAd on this
            // activity.
            expressAdsCache?.registerCallback(NotificationAdListener(this@NotificationCleaningActivity))
            binding.flAdsContainer.removeAllViews()
            val lp = LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT
            )
            lp.gravity = Gravity.CENTER
            binding.flAdsContainer.addView(expressAdsCache?.getAdsView(), lp)
          }
        }

        override fun onLoadFailure() {

        }
      })
      adLoader.load()
    }
  }

}
