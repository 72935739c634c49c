package helper

import com.talvitor.server.ctsquick.R

/**
 * Pictures for a weather code of the weather API ("00" clear, "01" cloudy, "02" overcast, rain, snow, fog, haze and
 * dust codes as the national weather codes number them): the state icon, the card background and the chip background.
 */
object WeatherResources {

    private enum class Kind { SUNNY, CLOUDY, RAIN, SNOW, FOG }

    private fun kindOf(code: String): Kind = when (code.toIntOrNull()) {
        0 -> Kind.SUNNY
        1, 2 -> Kind.CLOUDY
        in 3..12, 19, in 21..25 -> Kind.RAIN
        in 13..17, in 26..28 -> Kind.SNOW
        18, 20, in 29..32, 49, in 53..58 -> Kind.FOG
        else -> Kind.CLOUDY
    }

    @JvmStatic
    fun getStateIcon(code: String): Int = when (kindOf(code)) {
        Kind.SUNNY -> R.drawable.weather_icon_sunny
        Kind.CLOUDY -> R.drawable.weather_icon_cloudy
        Kind.RAIN -> R.drawable.weather_icon_rain
        Kind.SNOW -> R.drawable.weather_icon_snow
        Kind.FOG -> R.drawable.weather_icon_fog
    }

    @JvmStatic
    fun getBackground(code: String): Int = when (kindOf(code)) {
        Kind.SUNNY -> R.drawable.weather_bg_sunny
        Kind.CLOUDY -> R.drawable.weather_bg_cloudy
        Kind.RAIN -> R.drawable.weather_bg_rain
        Kind.SNOW -> R.drawable.weather_bg_snow
        Kind.FOG -> R.drawable.weather_bg_fog
    }

    @JvmStatic
    fun getPackUpBackground(code: String): Int = when (kindOf(code)) {
        Kind.SUNNY -> R.drawable.weather_pack_up_bg_sunny
        Kind.CLOUDY -> R.drawable.weather_pack_up_bg_cloudy
        Kind.RAIN -> R.drawable.weather_pack_up_bg_rain
        Kind.SNOW -> R.drawable.weather_pack_up_bg_snow
        Kind.FOG -> R.drawable.weather_pack_up_bg_fog
    }
}
