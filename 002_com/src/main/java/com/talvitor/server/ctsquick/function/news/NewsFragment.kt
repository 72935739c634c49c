/*
 * Shows the news list in a RecyclerView. loadNews uses the list NewsDataApiManager already holds,
 * or asks it to load one and waits for the callback. showNews then either fills the adapter or
 * shows the empty text, and a tap on that text runs loadNews again.
 */
package com.talvitor.server.ctsquick.function.news

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecFmNewsBinding
import com.talvitor.server.ctsquick.function.outside.NewsAdapter
import com.talvitor.server.ctsquick.function.outside.NewsDataApiManager
import com.talvitor.server.ctsquick.function.outside.NewsWebActivity
import com.torsavio.library.common.base.BaseFragment
import com.torsavio.library.common.base.BaseViewModel
import nano.News

/**
 * The news tab: the news list of NewsDataApiManager; a tap opens the article.
 */
class NewsFragment : BaseFragment<BaseViewModel, LbesecFmNewsBinding>() {

    /**
     * Set in initView before the first loadNews, so showNews can use it.
     */
    private lateinit var adapter: NewsAdapter

    override fun getBindLayout(): Int = R.layout.lbesec_fm_news

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        adapter = NewsAdapter(requireContext())
        adapter.setListener { obj -> NewsWebActivity.start(requireContext(), obj.artTitle, obj.url) }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        // A tap on the empty text asks again.
        binding.tvEmpty.setOnClickListener { loadNews() }
        loadNews()
    }

    private fun loadNews() {
        val list = NewsDataApiManager.getNewsList()
        if (list.isNotEmpty()) {
            showNews(list)
        } else {
            // When the held list is empty, the list arrives only through this callback, and
            // nothing is shown until it answers.
            NewsDataApiManager.loadNewsListData { showNews(it) }
        }
    }

    private fun showNews(list: List<News.newsObj>?) {
        // The answer may come after the view is gone.
        if (view == null) return
        // A null or empty answer shows the empty text and leaves the adapter's earlier data in
        // place.
        if (list.isNullOrEmpty()) {
            binding.tvEmpty.visibility = View.VISIBLE
        } else {
            binding.tvEmpty.visibility = View.GONE
            adapter.setData(list)
        }
    }
}
