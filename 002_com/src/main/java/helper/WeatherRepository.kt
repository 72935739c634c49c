package helper

import app.util.LocationUtil
import com.lbe.matrix.MatrixClient
import com.talvitor.server.ctsquick.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import nano.Weather

/**
 * The weather of the last saved location (LocationUtil's `last_loc`), from the weather API.
 */
object WeatherRepository {
    private const val WEATHER_URL = "https://api.example/weather/get_weather"

    /**
     * Asks the weather API off the main thread; null when the request fails.
     */
    @JvmStatic
    suspend fun getWeather(): Weather.GetWeatherResponse? = withContext(Dispatchers.IO) {
        val request = Weather.GetWeatherRequest()
        // The saved location is [longitude, latitude]; with none saved, the server locates the caller itself.
        val location = LocationUtil.readSavedLocation()
        if (location.size >= 2) {
            request.longitude = location[0]
            request.latitude = location[1]
        }
        try {
            MatrixClient.request(App.getContext(), WEATHER_URL, request, Weather.GetWeatherResponse::class.java).execute()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
