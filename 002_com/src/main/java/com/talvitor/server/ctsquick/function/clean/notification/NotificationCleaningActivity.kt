package com.talvitor.server.ctsquick.function.clean.notification

import adapi.AdLoadListener
import adapi.ExpressAd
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
import popup.ConfirmDialog
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.databinding.LbesecActivityNotificationCleaningBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.d_2
import com.lbe.uniads.c_2
import com.lbe.uniads.e_2
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel
import app.permission.DeterrentDialog
import stats.EventTracker
import ads.AdManager
import screen.ScreenUtils

class NotificationCleaningActivity :
  BaseActivity<BaseViewModel, LbesecActivityNotificationCleaningBinding>() {
  private var mHandler: Handler? = null
  private var cleaningAnimation: Animation? = null
  private var deterrentDialog: ConfirmDialog? = null
  private var expressAdsCache: ExpressAd? = null

  /**
   * Removes the view before recycling the ad behind it. Repeat calls are harmless: once the cache
   * is null, recycle is skipped.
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
      // A size of zero or less skips the cleaning screen and opens the finish page directly, with
      // no count shown.
      if (size > 0) {
        val intent = Intent(context, NotificationCleaningActivity::class.java)
        intent.putExtra(EXTRA_SIZE, size)
        intent.putExtra(EXTRA_SOURCE, source)
        context.startActivity(intent)
      } else {
        NewRecommandActivity.start(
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
    loadNativeAd()
    val source = intent.getStringExtra(EXTRA_SOURCE)
    val size = intent.getIntExtra(EXTRA_SIZE, 0)
    mHandler = Handler(mainLooper)
    cleaningAnimation = AnimationUtils.loadAnimation(this, 2130837536)
    binding.ivAnimView.startAnimation(cleaningAnimation)
    // Counts the shown size down to 0 over 1500 ms. Only then does the 800 ms fade run, and its
    // end listener opens the result page and finishes this activity.
    AnimatorUtils.startIntAnimator(size, 0, 1500,
      {
        binding.tvSize.text = it.animatedValue.toString()
      },
      object : AnimatorEndListener {
        override fun onAnimationEnd(animation: Animator?) {
          binding.tvCleaningContent.setText(2131820708)

          AnimatorUtils.startFloatAnimator(0F, 1F, 800, {
            fadeCleanViews(this@NotificationCleaningActivity, it)
          }, NotificationCleaningFinishListener(this@NotificationCleaningActivity, size, source))
        }
      })
  }

  private fun fadeCleanViews(activity: NotificationCleaningActivity, it: ValueAnimator) {
    // Cross-fade: at an animated value of 0.25, the cleaning view is at alpha 0.75 and the
    // complete icon at 0.25.
    activity.binding.rlCleaning.alpha = 1 - it.animatedValue as Float
    activity.binding.ivCleanComplete.alpha = it.animatedValue as Float
  }

  override fun getBindLayout(): Int = 2131493012
  override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

  /**
   * Back never leaves directly. Leaving only happens through the dialog's confirm button.
   */
  override fun onBackPressed() {
    showDeterrentDialog()
  }

  override fun onDestroy() {
    super.onDestroy()
    closeAndRecycleAd()
  }

  fun showDeterrentDialog() {
    val dialog = DeterrentDialog(this)
    deterrentDialog = dialog
    dialog.setConfirmListener {
      EventTracker.onEvent("event_clean_cancel_dialog_confirm_click")
      dialog.dismissDialog()
      // Finishes right away, whether or not the standalone ad shows. The ad's own finish()
      // callback may run later as well.
      loadInterruptAd()
      finish()
    }
    dialog.setCancelListener {
      EventTracker.onEvent("event_clean_cancel_dialog_cancel_click")
      dialog.dismissDialog()
    }
    dialog.showDialog()
    EventTracker.onEvent("event_clean_cancel_dialog_show")
  }

  private fun loadInterruptAd() {
    AdManager.showStandaloneAd(this, "clean_notification_return_standalone", Runnable {
      finish()
    })
  }


  private fun loadNativeAd() {
    // The same d_2.u check is repeated in onLoadSuccess before anything is added to the container.
    if (!d_2.u(this)) {
      return
    }
    if (!TextUtils.isEmpty("clean_notification_feed_native_express") &&
      AdManager.isAdEnabled("clean_notification_feed_native_express")
    ) {
      val adLoader = e_2.b().a("clean_notification_feed_native_express")
      if (adLoader == null) {
        return
      }
      val width = ScreenUtils.getScreenWidth(this) - d_2.b(App.getInstance().applicationContext, 32)
      adLoader.setAdsSize(width, ViewGroup.LayoutParams.MATCH_PARENT)
      adLoader.setOption(c_2.d,
        object : c_2.c_3 {
          override fun getActivity(): Activity {
            return this@NotificationCleaningActivity
          }

          // A load error reported through this option clears any ad already in the container.
          override fun a(errorMsg: String?) {
            closeAndRecycleAd()
          }
        })
      adLoader.setLoadListener(object : AdLoadListener<ExpressAd> {
        override fun onLoadSuccess(adsCache: com.lbe.uniads.b_2<ExpressAd>) {
          // Drops any earlier ad first, so at most one ad is held and shown at a time.
          closeAndRecycleAd()
          if (!d_2.u(this@NotificationCleaningActivity)) {
            // The loaded result is released here and nothing is shown.
            adsCache.p()
            return
          }
          expressAdsCache = adsCache.get()
          // A null ad leaves the container empty.
          if (expressAdsCache != null) {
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
