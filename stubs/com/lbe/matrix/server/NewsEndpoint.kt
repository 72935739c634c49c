// Stand-in for the maker's news server (POST /weather/news/get_news_list, served in-process through
// ReplacementServer): it pages the stories of a news data file beside this class (news_list.json: a JSON array of
// {artTitle, title, source, publishTime (ms), imageUrl [..], type (3: several pictures), url}). A nano.News
// GetNewsListRequest {page (from 1), pageSize} gets that page's stories and, in page, the page to ask for next
// (the same page once the stories run out).
package com.lbe.matrix.server

import android.content.Context
import com.google.protobuf.nano.MessageNano
import nano.News
import org.json.JSONArray
import java.io.IOException

class NewsEndpoint(private val dataFile: String = "news_list.json") : Endpoint {

    private val stories: List<News.newsObj> by lazy { load() }

    @Throws(IOException::class)
    override fun handle(context: Context, request: ByteArray): ByteArray {
        val ask = News.GetNewsListRequest.parseFrom(request)
        if (ask.page < 1 || ask.pageSize < 1) throw IOException("400: page ${ask.page}, page size ${ask.pageSize}")
        val from = minOf(stories.size.toLong(), (ask.page - 1).toLong() * ask.pageSize).toInt()
        val to = minOf(stories.size, from + ask.pageSize)
        val response = News.GetNewsListResponse()
        response.newsList = stories.subList(from, to).toTypedArray()
        response.page = if (to > from) ask.page + 1 else ask.page
        return MessageNano.toByteArray(response)
    }

    private fun load(): List<News.newsObj> {
        val stream = NewsEndpoint::class.java.getResourceAsStream(dataFile)
            ?: throw IOException("500: the news data file $dataFile is missing")
        val array = JSONArray(stream.bufferedReader().use { it.readText() })
        return (0 until array.length()).map { i ->
            val item = array.getJSONObject(i)
            News.newsObj().apply {
                artTitle = item.optString("artTitle")
                title = item.optString("title")
                source = item.optString("source")
                publishTime = item.optLong("publishTime")
                val images = item.optJSONArray("imageUrl") ?: JSONArray()
                imageUrl = Array(images.length()) { images.getString(it) }
                type = item.optInt("type")
                url = item.optString("url")
            }
        }
    }
}
