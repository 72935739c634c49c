/*
 * Shows news headlines as a row of titles in a collapsed floating view. Construction inflates the
 * layout into the view itself. It then takes the titles from the shared list in
 * NewsDataApiManager. When that list is empty, it requests a page and fills the titles in the
 * main-thread callback.
 */
package com.talvitor.server.ctsquick.function.outside

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingNewsCollapseLayoutBinding
import nano.News

class FloatingNewsCollapseView : FrameLayout {
    private lateinit var binding: LbesecViewFloatingNewsCollapseLayoutBinding
    
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.lbesec_view_floating_news_collapse_layout,
            this, true)

        initLayoutData()
    }

    @SuppressLint("LogNotTimber")
    fun fillDataList(list: MutableList<News.newsObj>?) {
        "fillDataList() called with: list = $list"
        // A null list, which the manager passes when a request fails, leaves the current titles
        // unchanged.
        list?.let {
            val data = ArrayList<String>()
            list.forEach { data.add(it.artTitle) }
            binding.newsView.setTitles(data)
        }
    }

    private fun initLayoutData() {
        val list = NewsDataApiManager.getNewsList()
        if (list.isNotEmpty()) {
            fillDataList(list)
        } else {
            NewsDataApiManager.loadNewsListData { newList ->
                fillDataList(newList)
            }
        }
    }

    companion object
}
