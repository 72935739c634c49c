package com.talvitor.server.ctsquick.function.ads

import android.content.Context
import android.content.Intent
import ads.AdManager
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityAwardLayoutBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel

/**
 * The reward step: shows the page's reward video and, once it is over (or when there is no ad to show), returns
 * RESULT_OK with the page name it was started for in the extra "page_name".
 */
class AwardVideoActivity : BaseActivity<BaseViewModel, LbesecActivityAwardLayoutBinding>() {

    override fun getBindLayout(): Int = R.layout.lbesec_activity_award_layout

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        val pageName = intent.getStringExtra(EXTRA_PAGE_NAME) ?: ""
        AdManager.showAd(this, pageName) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_PAGE_NAME, pageName))
            finish()
        }
    }

    companion object {
        const val EXTRA_PAGE_NAME = "page_name"

        fun createIntent(context: Context, pageName: String): Intent {
            return Intent(context, AwardVideoActivity::class.java).putExtra(EXTRA_PAGE_NAME, pageName)
        }
    }
}
