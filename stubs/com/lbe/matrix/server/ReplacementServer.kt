// Stand-in for the maker's servers: the in-process router behind com.lbe.matrix.MatrixClient. It hands each request's
// bytes, by the URL's path (any host), to the endpoint that serves that path. The endpoints are written by the areas
// that use them (report/news/weather: outside; virus check: antivirus) under the class names in the table below.
package com.lbe.matrix.server

import android.content.Context
import com.lbe.matrix.MatrixClient
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.ConcurrentHashMap

object ReplacementServer : MatrixClient.Transport {

    /** Path -> the endpoint class that serves it, loaded by name on its first request. */
    private val table = mapOf(
        "/cm/addiction-report" to "com.lbe.matrix.server.ReportEndpoint",
        "/weather/news/get_news_list" to "com.lbe.matrix.server.NewsEndpoint",
        "/weather/get_weather" to "com.lbe.matrix.server.WeatherEndpoint",
        "/virus/check" to "com.lbe.matrix.server.VirusCheckEndpoint"
    )

    private val endpoints = ConcurrentHashMap<String, Endpoint>()

    /** Serves path with endpoint, in place of the table's endpoint (tests). */
    @JvmStatic
    fun register(path: String, endpoint: Endpoint) {
        endpoints[path] = endpoint
    }

    /** Drops what register put at path; the table's endpoint serves it again. */
    @JvmStatic
    fun unregister(path: String) {
        endpoints.remove(path)
    }

    @Throws(IOException::class)
    override fun exchange(context: Context, url: String, request: ByteArray): ByteArray {
        val path = try {
            URI(url).path
        } catch (e: URISyntaxException) {
            throw IOException("bad url: $url", e)
        }
        val endpoint = endpoints[path] ?: load(path) ?: throw IOException("404: no endpoint serves $path")
        return endpoint.handle(context, request)
    }

    private fun load(path: String): Endpoint? {
        val name = table[path] ?: return null
        val cls = try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            return null
        }
        val instance = try {
            cls.getField("INSTANCE").get(null)
        } catch (e: NoSuchFieldException) {
            cls.getDeclaredConstructor().newInstance()
        }
        return endpoints.getOrPut(path) { instance as Endpoint }
    }
}
