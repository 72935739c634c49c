/*
 * Shows the collapsed weather card. init inflates its layout and launches one background fetch,
 * and the main-thread step binds the temperature, the state icon and the pack-up background if the
 * view is still attached. setContentViewVisible lets a caller show or hide the content layout
 * separately from the fetched data.
 */
package com.talvitor.server.ctsquick.function.weather

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingWeatherPackUpLayoutBinding
import helper.WeatherRepository
import helper.WeatherResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nano.Weather.GetWeatherResponse
import viewext.hide
import viewext.isAttached
import viewext.show

class FloatingWeatherPackUpView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mBinding : LbesecViewFloatingWeatherPackUpLayoutBinding

    /**
     * Holds the last bound realtime code, which selects the state icon and the pack-up version of
     * the background.
     */
    private var code: String = "00"

    private var job : Job? = null

    init {
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.lbesec_view_floating_weather_pack_up_layout,this,true)
        loadWeatherData()
    }

    @SuppressLint("LogNotTimber")
    private fun loadWeatherData() {
        // The fetch starts only from init and nothing here runs it again, so a view that is
        // detached when the result arrives stays unbound.
        job = GlobalScope.launch {
            val result = WeatherRepository.getWeather()
            "loadWeatherData() called $result"
            withContext(Dispatchers.Main) {
                if(isAttached()){
                    result?.let { bindWeatherData(it) }
                }
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private fun bindWeatherData(weather: GetWeatherResponse){
        val location = weather.location
        val today = weather.realtime

        today?.let {
            mBinding.tvTemperature.text = "${it.temperature.toInt()}°"
            code = it.code
            mBinding.ivWeatherState.setImageResource(WeatherResources.getStateIcon(code))
            mBinding.ivWeatherBackground.setImageResource(WeatherResources.getPackUpBackground(code))
        }
    }

    /**
     * Toggles only packUpContentLayout, and the other bound views keep their own visibility.
     */
    fun setContentViewVisible(show:Boolean){
        if(show){
            mBinding.packUpContentLayout.show()
        }else{
            mBinding.packUpContentLayout.hide()
        }
    }

    companion object

}
