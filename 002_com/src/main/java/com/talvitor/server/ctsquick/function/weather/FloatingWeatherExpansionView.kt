/*
 * Shows an expanded weather card. On construction it inflates a data-binding layout and starts a
 * background weather fetch, then on the main thread writes location, temperature, a description
 * with air-quality level, the state icon, the background and suggestion texts into the binding.
 * Attach and detach tie the fetch to the window: detaching cancels the running job, and
 * reattaching starts a new fetch only if that job reports cancelled. onFinishInflate shows or
 * hides an app mark from a stored preference.
 */
package com.talvitor.server.ctsquick.function.weather

import analytics.EventTracker
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.talvitor.server.ctsquick.App
import com.talvitor.server.ctsquick.R
import com.talvitor.server.ctsquick.databinding.LbesecViewFloatingWeatherExpansionLayoutBinding
import helper.WeatherRepository
import helper.WeatherResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import nano.Weather.GetWeatherResponse
import prefs.PrefsHelper
import viewext.hide
import viewext.isAttached
import viewext.show

class FloatingWeatherExpansionView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var mBinding : LbesecViewFloatingWeatherExpansionLayoutBinding

    /**
     * Holds the realtime code of the last bound response, and it picks both the state icon and the
     * background.
     */
    private var code: String = "00"

    private var job : Job? = null

    init {
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.lbesec_view_floating_weather_expansion_layout,this,true)
        loadWeatherData()
    }

    @SuppressLint("LogNotTimber")
    private fun loadWeatherData(){
        // Runs on GlobalScope. The Job is kept in job and cancelled when the view is detached,
        // then started again if the view is attached once more.
        job = GlobalScope.launch {
            val result = WeatherRepository.getWeather()
            "loadWeatherData() called $result"
            withContext(Dispatchers.Main){
                // The fetch can outlive the view, so a result that arrives after detach is
                // dropped, and a null result leaves the views unchanged.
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
        val airQuality = weather.realtimeAqi
        val suggestion = weather.suggestion

        location?.let {
            mBinding.tvLocation.text = it.name
        }

        today?.let {
            mBinding.tvTemperature.text = "${it.temperature.toInt()}°"
            code = it.code
            // The air-quality level is appended after three spaces, or nothing is appended when
            // realtimeAqi is null.
            mBinding.tvWeatherStateDes.text = "${it.text}   ${airQuality?.level ?: ""}"
            mBinding.ivWeatherState.setImageResource(WeatherResources.getStateIcon(code))
            mBinding.ivWeatherBackground.setImageResource(WeatherResources.getBackground(code))
        }

        suggestion?.let {
            suggestion.forEachIndexed { index , item->
                when(index){
                    0 -> {
                        mBinding.tvHealth.text = "${item.title}\n${item.content}"
                    }
                    2 -> {
                        mBinding.tvSmile.text = "${item.title}\n${item.content}"
                    }
                    else -> {
                        mBinding.tvUmbrella.text = "${item.title}\n${item.content}"
                    }
                }
            }

        }

    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        if (PrefsHelper.get(App.getContext()).getPreferences().getBoolean("non_lockscreen_logo_show", false)) {
            mBinding.tvAppMark.show()
        } else {
            mBinding.tvAppMark.hide()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventTracker.track("event_function_popup_show", "type", "weather")
        // cancel() does not mark a job that finished normally as cancelled, so reattaching after a
        // completed load keeps the bound data and does not fetch again. A fetch that was cut short
        // by detach or ended by an exception is retried.
        if (job?.isCancelled == true) {
            loadWeatherData()
        }
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }

    companion object

}
