// Stand-in for the maker's weather server (POST /weather/get_weather, served in-process through ReplacementServer):
// it looks up the place of the data file beside this class (weather_data.json: a JSON array of {name, path,
// longitude, latitude, temperature, code, text, aqi, suggestion [{title, content}]}) nearest to the
// nano.Weather.GetWeatherRequest's location and answers that place's weather. A request without a location fails:
// in-process there is no caller address to locate it by.
package com.lbe.matrix.server

import android.content.Context
import com.google.protobuf.nano.MessageNano
import nano.Weather
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class WeatherEndpoint(private val dataFile: String = "weather_data.json") : Endpoint {

    private val places: List<JSONObject> by lazy {
        val stream = WeatherEndpoint::class.java.getResourceAsStream(dataFile)
            ?: throw IOException("500: the weather data file $dataFile is missing")
        val array = JSONArray(stream.bufferedReader().use { it.readText() })
        (0 until array.length()).map { array.getJSONObject(it) }
    }

    @Throws(IOException::class)
    override fun handle(context: Context, request: ByteArray): ByteArray {
        val ask = Weather.GetWeatherRequest.parseFrom(request)
        if (ask.longitude == 0.0 && ask.latitude == 0.0) throw IOException("400: no location given")
        val place = places.minByOrNull { distanceKm(ask.latitude, ask.longitude, it.getDouble("latitude"), it.getDouble("longitude")) }
            ?: throw IOException("404: no weather data")
        val response = Weather.GetWeatherResponse()
        response.location = Weather.Location().apply {
            name = place.getString("name")
            path = place.getString("path")
        }
        response.realtime = Weather.Realtime().apply {
            temperature = place.getDouble("temperature").toFloat()
            code = place.getString("code")
            text = place.getString("text")
        }
        response.realtimeAqi = Weather.RealtimeAqi().apply { level = place.optString("aqi") }
        val suggestions = place.optJSONArray("suggestion") ?: JSONArray()
        response.suggestion = Array(suggestions.length()) { i ->
            val item = suggestions.getJSONObject(i)
            Weather.Suggestion().apply {
                title = item.getString("title")
                content = item.getString("content")
            }
        }
        return MessageNano.toByteArray(response)
    }

    /** Great-circle distance (haversine). */
    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(a))
    }
}
