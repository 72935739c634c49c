/*
 * Shows the shared news list in an expanded floating view with pull-to-refresh, a loading state
 * and an empty state, and opens a tapped item in NewsWebActivity. Data comes from
 * NewsDataApiManager: the cached list if it has items, otherwise a request whose main-thread
 * callback hides the loading layout. Every path ends in fillRecyclerViewData, which chooses
 * between the list and the empty layout.
 */
package com.talvitor.server.ctsquick.function.outside

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingNewsExpansionLayoutBinding
import nano.News
import prefs.PrefsHelper
import analytics.EventTracker
import viewext.hide
import viewext.show

class FloatingNewsExpansionView : FrameLayout {
    private lateinit var binding: LbesecViewFloatingNewsExpansionLayoutBinding
    private var adapter: NewsAdapter? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.lbesec_view_floating_news_expansion_layout,
            this, true)

        // Must run first: fillRecyclerViewData and setListener reach the adapter through safe
        // calls and would do nothing while it is still null.
        initRecyclerView()
        initLayoutData()
        initLayoutListener()
    }

    private fun initRecyclerView() {
        adapter = NewsAdapter(context)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.smartRefresh.setEnableLoadMore(false)

        // Posted so it runs after layout, when the root has a width; a zero width leaves the
        // list's layout params as they are.
        binding.root.post {
            if (binding.root.width > 0) {
                val layoutParams = binding.recyclerView.layoutParams
                layoutParams.width = binding.root.width
                binding.recyclerView.layoutParams = layoutParams
            }
        }
    }

    private fun initLayoutData() {
        val list = NewsDataApiManager.getNewsList()
        if (list.isNotEmpty()) {
            binding.loadingLayout.hide()
            fillRecyclerViewData(list)
        } else {
            binding.emptyLayout.hide()
            binding.loadingLayout.show()

            NewsDataApiManager.loadNewsListData { newList ->
                binding.loadingLayout.hide()
                fillRecyclerViewData(newList)
            }
        }
    }

    private fun initLayoutListener() {
        // A refresh requests the page the server named last. The callback gets the whole shared list, which grows
        // with each response.
        binding.smartRefresh.setOnRefreshListener {
            NewsDataApiManager.loadNewsListData { newList ->
                fillRecyclerViewData(newList)
                binding.smartRefresh.finishRefresh()
            }
        }

        adapter?.setListener { obj ->
            openNews(obj)
        }
        binding.emptyLayout.setOnClickListener {
            // Retries the load: while the shared list is still empty, this hides the empty layout,
            // shows loading and requests again.
            initLayoutData()
        }
    }

    @SuppressLint("LogNotTimber")
    fun fillRecyclerViewData(list: MutableList<News.newsObj>?) {
        "fillRecyclerViewData() called with: list = $list"
        // A null (failed request) or empty list shows the empty layout only when the adapter holds
        // nothing, so items already shown stay visible.
        if (list.isNullOrEmpty()) {
            if (adapter?.isEmpty() == true) {
                binding.emptyLayout.show()
                binding.smartRefresh.hide()
            } else {
                binding.emptyLayout.hide()
                binding.smartRefresh.show()
            }
        } else {
            binding.smartRefresh.show()
            adapter?.setData(list)
        }
    }

    private fun openNews(obj: News.newsObj) {
        NewsWebActivity.start(context, obj.artTitle, obj.url)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventTracker.track("event_function_popup_show",
            "type", "news")
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The app mark shows only when the preference non_lockscreen_logo_show is true; a missing
        // key counts as false.
        if (PrefsHelper.get(App.getApp()).getPreferences()
                .getBoolean("non_lockscreen_logo_show", false)
        ) {
            binding.tvAppMark.show()
        } else {
            binding.tvAppMark.hide()
        }
    }

    companion object
}
