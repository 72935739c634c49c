package com.talvitor.server.ctsquick.function.clean.wechat

import android.content.Context
import android.content.Intent
import androidx.constraintlayout.widget.R
import popup.ConfirmDialog
import app.permission.DeterrentDialog
import com.talvitor.server.ctsquick.databinding.LbesecActivityVideoBinding
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity
import com.talvitor.server.ctsquick.function.common.RecommendType
import com.lbe.matrix.d_2
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.function.clean.wechat.WxCleanViewModel
import stats.EventTracker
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
    // Falls back to "feature" when the caller gave no source.
    source = intent.getStringExtra("source") ?: "feature"
    // When cleaning is not enabled, the fragment is never added. The result page opens and this
    // activity finishes at once.
    if (viewModel.isCleanEnable()) {
      supportFragmentManager.beginTransaction()
        .add(R.id.parent, WxCleanFragment.newInstance(source))
        .commitAllowingStateLoss()
      // Preloads the same placement that loadInterruptAd shows when leaving is confirmed.
      AdManager.preloadStandaloneAd(this, "clean_wechat_finish_standalone")
    } else {
      NewRecommandActivity.start(
        this,
        "微信专清",
        "微信已经很干净了",
        " ",
        type = RecommendType.WX_CLEAN,
        showEvent = "event_wechat_clean_finish_page_show",
        source = source,
        closeEvent = "event_wechat_clean_finish_page_close"
      )
      finish()
    }
  }

  override fun onBackPressed() {
    showDeterrentDialog()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dismisses a dialog that is still up when the activity goes away.
    deterrentDialog?.dismissDialog()
  }

  fun showDeterrentDialog() {
    val dialog = DeterrentDialog(this)
    deterrentDialog = dialog
    dialog.setSource("wechat_clean")
    dialog.setConfirmListener {
      EventTracker.onEvent("event_wechat_clean_page_close")
      // The dialog is not dismissed here. The activity finishes only from the ad callback, and
      // onDestroy then dismisses the dialog.
      loadInterruptAd()
    }
    // If d_2.u fails, no dialog appears, so back press does nothing.
    if (d_2.u(this)) {
      dialog.showDialog()
    }
  }

  private fun loadInterruptAd() {
    AdManager.showStandaloneAd(this, "clean_wechat_finish_standalone", object : Runnable {
      override fun run() {
        finish()
      }
    })
  }
}
