package com.talvitor.server.ctsquick.function.outside

import android.annotation.SuppressLint
import com.lbe.matrix.MatrixClient
import com.talvitor.server.ctsquick.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nano.News

object NewsDataApiManager {

    private var page = 1
    /**
     * Only grows. Each successful response is appended, and nothing here clears it.
     */
    private val newsList =  ArrayList<News.newsObj>()

    fun getNewsList(): MutableList<News.newsObj> {
        return newsList
    }

    @SuppressLint("LogNotTimber")
    fun loadMoreData(page: Int, callBack: (MutableList<News.newsObj>?) -> Unit) {
        val url = "https://api.example/weather/news/get_news_list"
        val client = App.getApp()
        val getNewsListRequest = News.GetNewsListRequest()
        getNewsListRequest.page = page
        getNewsListRequest.pageSize = 10
        // The request runs off the main thread. The callback always runs on Main and gets null
        // after an exception or a null response.
        GlobalScope.launch {
            var response: News.GetNewsListResponse? = null
            try {
                val httpCall =
                    MatrixClient.request(client, url, getNewsListRequest, News.GetNewsListResponse::class.java)
                response = httpCall.execute()
            } catch (e: Exception) {
                // A failed request is reported to the callback as a null response.
            }
            withContext(Dispatchers.Main) {
                if (response == null) {
                    callBack(null)
                } else {
                    // page takes the value from the server (the page to ask for next), not the requested one.
                    this@NewsDataApiManager.page = response.page
                    newsList.addAll(response.newsList)
                    // Passes the whole accumulated list, not just this page.
                    callBack(newsList)
                }
            }
        }
    }

    /**
     * Asks for the page the server named last (page 1 at first) with 10 items.
     */
    fun loadNewsListData(callBack: (MutableList<News.newsObj>?) -> Unit) {
        loadMoreData(page) {
            callBack(it)
        }
    }
}
