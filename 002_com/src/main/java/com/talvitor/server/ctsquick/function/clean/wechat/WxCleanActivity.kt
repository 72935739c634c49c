/*
 * Hosts the WeChat cleaning flow. If WxCleanViewModel reports cleaning available, it adds
 * WxCleanFragment with the source into R.id.parent and preloads the finish ad. Otherwise it opens
 * the already-clean recommend page and finishes at once. Back press goes through a deterrent
 * dialog, whose confirm shows that ad and finishes when the ad Runnable runs.
 */
package com.talvitor.server.ctsquick.function.clean.wechat

import android.content.Context
import android.content.Intent
import androidx.constraintlayout.widget.R
import dialog.ConfirmDialog
import app.permission.DeterrentDialog
import com.talvitor.server.ctsquick.databinding.LbesecActivityVideoBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.ActivityUtils
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.function.clean.wechat.WxCleanViewModel
import analytics.EventTracker
import ads.AdManager

class WxCleanActivity :
  BaseActivity<WxCleanViewModel, LbesecActivityVideoBinding>() {

  companion object {
    fun start(context: Context, source: String) {
      val intent = Intent(context, WxCleanActivity::class.java)
      intent.putExtra("source", source)
      context.startActivity(intent)
    }
  }

  lateinit var source: String
  private var deterrentDialog: ConfirmDialog? = null
  override fun getBindLayout(): Int = 2131493022
  override fun getViewModelClass(): Class<WxCleanViewModel> = WxCleanViewModel::class.java

  override fun initView() {
    // A missing extra falls back to "feature", so source is set before the fragment or recommend
    // page reads it.
    source = intent.getStringExtra("source") ?: "feature"
    if (viewModel.isCleanEnable()) {
      supportFragmentManager.beginTransaction()
        .add(R.id.parent, WxCleanFragment.newInstance(source))
        .commitAllowingStateLoss()
      AdManager.preloadAd(this, "clean_wechat_finish_standalone")
    } else {
      NewRecommandActivity.launchPage(
        this,
        "微信专清",
        "微信已经很干净了",
        " ",
        recommendType = RecommendType.WX_CLEAN,
        logEvent = "event_wechat_clean_finish_page_show",
        source = source,
        closeLogEvent = "event_wechat_clean_finish_page_close"
      )
      finish()
    }
  }

  override fun onBackPressed() {
    showDeterrentDialog()
  }

  override fun onDestroy() {
    super.onDestroy()
    deterrentDialog?.dismiss()
  }

  fun showDeterrentDialog() {
    val dialog = DeterrentDialog(this)
    deterrentDialog = dialog
    dialog.setSource("wechat_clean")
    dialog.setOnConfirmListener {
      EventTracker.track("event_wechat_clean_page_close")
      // Finishing is left to the ad Runnable in loadInterruptAd; onDestroy then dismisses the
      // dialog.
      loadInterruptAd()
    }
    // If ActivityUtils.isAlive fails, no dialog appears, so back press does nothing.
    if (ActivityUtils.isAlive(this)) {
      dialog.show()
    }
  }

  private fun loadInterruptAd() {
    AdManager.showAd(this, "clean_wechat_finish_standalone", object : Runnable {
      override fun run() {
        finish()
      }
    })
  }
}
