package com.talvitor.server.ctsquick.function.outside

import nano.News

/**
 * A tap on a news row of NewsAdapter.
 */
fun interface NewsItemListener {
    fun onNewsClick(obj: News.newsObj)
}
