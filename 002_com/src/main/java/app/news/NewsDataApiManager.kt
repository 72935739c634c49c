/*
 * Fetches pages of news items from a remote endpoint on a background coroutine, collects them into
 * one shared in-memory list, and hands that list to callers on the main thread. loadFirstPage
 * delegates to loadMoreData with page 1. Page 1 clears the list before appending, so a reload
 * starts over, while later pages append. A failed request passes null to the callback and leaves
 * the list as it was.
 */
package app.news

import android.annotation.SuppressLint
import com.talvitor.server.ctsquick.App
import com.lbe.matrix.MatrixClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nano.News

object NewsDataApiManager {

    /**
     * Every successful callback receives this same mutable list object, so callers holding it see
     * later pages appended to it.
     */
    val newsList = mutableListOf<News.newsObj>()

    /*
      * 获取下一页数据
      */
    @SuppressLint("LogNotTimber")
    fun loadMoreData(page: Int, callback: (List<News.newsObj>?) -> Unit) {
        val app = App.getInstance()
        val body = News.GetNewsListRequest()
        body.page = page
        body.pageSize = 10
        GlobalScope.launch {
            // Any exception thrown by the request or by get() becomes null, which is then reported
            // to the callback as a failure.
            val dataResponse = try {
                MatrixClient.request(app, "https://news-api.example/weather/news/get_news_list", body, News.GetNewsListResponse::class.java).get()
            } catch (e: Exception) {
                null
            }
            withContext(Dispatchers.Main) {

                // 处理获取数据成功或失败的逻辑
                if (dataResponse == null) {
                    //处理失败逻辑
                    callback(null)
                } else {
                    //处理成功逻辑
                    handlePage(dataResponse.page)
                    // For example, loading page 1 and then page 2 keeps up to 20 items, and
                    // loading page 1 again drops back to that page's items only.
                    if (page == 1) {
                        newsList.clear()
                    }
                    newsList.addAll(dataResponse.newsList)
                    callback(newsList)
                }
            }
        }
    }

    /*
      * 首次加载第一页数据
      */
    fun loadFirstPage(callback: (List<News.newsObj>?) -> Unit) {
        loadMoreData(1) { newsDataList ->
            callback(newsDataList)
        }
    }

    fun reset() {
    }

    private fun handlePage(pageNum: Int) {
    }
}
