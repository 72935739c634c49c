package com.talvitor.server.ctsquick.function.outside

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecActivityNewsLayoutBinding
import com.torsavio.library.common.base.BaseActivity
import com.torsavio.library.common.base.BaseViewModel

/**
 * The app's web page: one WebView showing the given URL (news stories, and the policy pages of the consent dialog
 * and of Settings). Links open in the same page; back goes back through the page's history first.
 */
class NewsWebActivity : BaseActivity<BaseViewModel, LbesecActivityNewsLayoutBinding>() {

    override fun getBindLayout(): Int = R.layout.lbesec_activity_news_layout

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        val title = intent.getStringExtra(EXTRA_TITLE)
        // With a title bar but no title given, the bar shows the page's own title.
        binding.titleBar.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_TITLE, false)) View.VISIBLE else View.GONE
        binding.tvTitle.text = title
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = WebViewClient()
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                if (title.isNullOrEmpty()) {
                    binding.tvTitle.text = pageTitle
                }
            }
        }
        binding.webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        binding.webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_URL = "extra_url"
        const val EXTRA_SHOW_TITLE = "extra_show_title"

        /** A news story: the page without the app's title bar. */
        @JvmStatic
        fun start(context: Context, title: String?, url: String?) {
            launch(context, title, url, false)
        }

        /** [showTitle]: the app's title bar with [title] (or the page's own title) above the page. */
        @JvmStatic
        fun launch(context: Context, title: String?, url: String?, showTitle: Boolean) {
            val intent = Intent(context, NewsWebActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_SHOW_TITLE, showTitle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
