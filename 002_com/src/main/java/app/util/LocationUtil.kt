/*
 * Obtains a one-shot device location and turns it into a city string published through LiveData.
 * requestLocation checks permission and the age of the last saved fix. When the fix is stale, it
 * observes locationLiveData, starts LocationManager updates and posts the last known fix. The
 * first new value reaches onLocationResult, which saves the fix and time, stops updates and
 * removes the owner's observers. Saving the fix resolves a city by reverse geocoding, or falls
 * back to the weather API when a coordinate is zero; while the saved fix is still fresh,
 * refreshCityName rebuilds the address from the stored coordinates instead.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.toast.AppSettings
import app.toast.NotificationAccessChecker
import helper.WeatherRepository
import com.talvitor.server.ctsquick.App
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

object LocationUtil {

    /**
     * Receives every fix from the listener and from getLastKnownLocation through postValue;
     * requestLocation's observer reads it to finish a request, and saveLastLocation reads its
     * current value.
     */
    private val locationLiveData = MutableLiveData<Location>()

    /**
     * Holds the resolved city string; refreshCityName treats a non-empty value as already resolved
     * and does nothing.
     */
    private val addressLiveData = MutableLiveData<String>()


    private val isOverseas = AppLog.isOverseas()


    /**
     * How old the saved fix may get before isLocationExpired reports true; it is one day when not
     * overseas.
     */
    private val updateInterval = if (isOverseas) {
        60L * 60L * 1000L // 1小时更新一次
    } else {
        TimeUnit.DAYS.toMillis(1)
    }

    private val locationManager =
        App.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Ends a one-shot request: a non-null fix is saved with the current time, and in every case
     * updates stop and all of the owner's observers on locationLiveData are removed, so only the
     * first delivered value is handled.
     */
    fun onLocationResult(owner: LifecycleOwner, it: Location?) {
        it?.let {
            saveLocationTime()
            saveLastLocation()
            AppLog.log("LocationUtil", " reqLocOnce loc result: $it")
        }
        stopLocationUpdates()
        removeLocationObserver(owner)
    }

    fun removeLocationObserver(owner: LifecycleOwner) {
        locationLiveData.removeObservers(owner)
    }


    //根据经纬度获取城市名
    fun getCityFromLatLng(latitude: Double, longitude: Double): String {
        // A latitude or longitude of zero or below returns an empty string without calling
        // Geocoder; this also covers the 0.0 values that saveLastLocation filters out.
        if(latitude <= 0 || longitude <= 0){
            return ""
        }
        // 使用 Geocoder 来获取地址信息
        val geocoder = Geocoder(App.getApp(), Locale.getDefault())
        try {
            // Asks for at most one result; the lookup blocks, which is why saveLastLocation runs
            // it on Dispatchers.IO.
            val addresses: List<Address>? = geocoder.getFromLocation(latitude, longitude, 1)
            if (!addresses.isNullOrEmpty()) {
                val address: Address = addresses[0]
                var i = 0
                // Scans address lines from index 0 until getAddressLine returns null and returns
                // the first line containing 市; if no line does, the loop ends and an empty string
                // is returned.
                while (address.getAddressLine(i) != null) {
                    val addressLine = address.getAddressLine(i)
                    if (!addressLine.contains("市")) {
                        i++
                    } else {
                       return addressLine
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            AppLog.log("LocationUtil", "addressLine===error ")

        }
        return ""
    }


    //获取上一次缓存的经纬度
    fun readSavedLocation(): Array<Double> {
        // saveLastLocation stores the value as longitude_latitude, so the returned array is
        // [longitude, latitude]; for example "116.4_39.9" gives [116.4, 39.9].
        val loc = AppSettings.getString("last_loc", "")
        if (loc.isNullOrEmpty()) return emptyArray()
        val split = loc.split("_")
        // Fewer than two parts gives an empty array; a non-numeric part throws
        // NumberFormatException to the caller.
        if (split.size >= 2){
            val first = split[0].toDouble()
            val second = split[1].toDouble()
            return arrayOf(first,second)
        }else{
            return emptyArray()
        }
    }


    /**
     * Runs on a fresh IO scope and posts the city text, or an empty string when the response is
     * null or no path segment contains 市.
     */
    fun getLocationFromApi(){
        CoroutineScope(Dispatchers.IO).launch {
            val weatherGetResp = WeatherRepository.getWeather()

            val pathInfo = if(weatherGetResp != null){
                val location = weatherGetResp.location
                val path = location.path
                // Example: path "A省,B市,C区" with name "C区" yields "B市 C区"; a path without a 市
                // segment yields "" and the name is not appended.
                val array = path.split(",")
                var cityName = array.firstOrNull { it.contains("市") } ?: ""
                if(cityName.isNotEmpty()){
                    cityName += " ${location.name}"
                }
                cityName
            }else{
                ""
            }

            withContext(Dispatchers.Main){
                addressLiveData.postValue(pathInfo)
            }
        }
    }


    fun getLocationLiveData() = locationLiveData

    fun getAddressLiveData() = addressLiveData



    /**
     * With no saved time the default 0 makes the difference huge, so the first run always counts
     * as expired.
     */
    fun isLocationExpired(): Boolean {
        val lastTime = AppSettings.getLong("last_loc_time", 0)
        return System.currentTimeMillis() - lastTime >= updateInterval
    }


    fun stopLocationUpdates() {
        locationManager.removeUpdates(locationListener)
    }

    fun refreshCityName() {
        // An already resolved address returns at once, so repeated calls do not geocode or call
        // the API again.
        if (!addressLiveData.value.isNullOrEmpty()) {
            return
        }

        val location = readSavedLocation()
        // Index 1 is latitude and index 0 is longitude because of the longitude_latitude storage
        // order.
        val address = if (location.isNotEmpty()) getCityFromLatLng(location[1],location[0]) else ""
        if(address.isEmpty()){
            getLocationFromApi()
        }else{
            addressLiveData.postValue(address)
        }
    }


    fun requestLocation(owner: LifecycleOwner) {
        if (NotificationAccessChecker.hasLocationPermission()) {
            if (isLocationExpired()) {
                AppLog.log("LocationUtil", "  start req loc ")
                // observe replays the current value to an active owner, so the previous fix is
                // captured and skipped by identity; only a newly posted Location object completes
                // the request.
                val staleLoc = locationLiveData.value
                locationLiveData.observe(owner){
                    if (it !== staleLoc) onLocationResult(owner,it)
                }
                // Stops updates if the owner is destroyed before any fix arrives, since
                // onLocationResult would then never run.
                owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) stopLocationUpdates()
                })
                startLocationUpdates()
            } else {
                refreshCityName()
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        // Only enabled providers are listed; network is preferred over GPS, and passive is the
        // last choice.
        val providers = locationManager.getProviders(true)
        AppLog.log("LocationUtil", "  providers: $providers ")
        val locationProvider = when {
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            providers.contains(LocationManager.PASSIVE_PROVIDER) -> LocationManager.PASSIVE_PROVIDER
            else -> ""
        }

        // With no enabled provider, the observer stays registered but no updates are started.
        if (locationProvider.isEmpty()) {
            AppLog.log("LocationUtil", " null provider ")
            return
        }
        AppLog.log("LocationUtil", "  locationProvider: $locationProvider ")
        // Updates come at most every 3000 ms and only after 10 m of movement; locationListener
        // posts each one to locationLiveData.
        locationManager.requestLocationUpdates(
            locationProvider,
            3000L,
            10f,
            locationListener
        )

        // A cached fix is posted right away, so a request can finish without waiting for a new
        // update; in that case onLocationResult stops the updates that were just requested.
        val lastKnownLoc = locationManager.getLastKnownLocation(locationProvider)
        if (lastKnownLoc != null) {
            AppLog.log("LocationUtil", " first have loc: $lastKnownLoc")
            locationLiveData.postValue(lastKnownLoc)
        } else {
            AppLog.log("LocationUtil", " null loc ")
        }
    }

    fun saveLocationTime() {
        AppSettings.putLong("last_loc_time", System.currentTimeMillis())
    }

    fun saveLastLocation(){
        // Reads the value the observer was just given; a null value saves nothing.
        locationLiveData.value?.let {
            // Saved as longitude_latitude, the order that readSavedLocation and refreshCityName
            // depend on.
            val lonLat = "${it.longitude}_${it.latitude}"
            AppLog.log("LocationUtil", "updateLonLat : $lonLat")
            AppSettings.putString("last_loc", lonLat)
            // A zero in either coordinate skips geocoding and uses the weather API instead;
            // otherwise the blocking geocode runs on IO and its result, possibly empty, is posted.
            if(it.latitude != 0.0 && it.longitude != 0.0){
                val lat = it.latitude
                val lon = it.longitude
                CoroutineScope(Dispatchers.IO).launch {
                    addressLiveData.postValue(getCityFromLatLng(lat, lon))
                }
            }else{
                getLocationFromApi()
            }
        }
    }

    /**
     * Only onLocationChanged acts; the provider callbacks are empty overrides. stopLocationUpdates
     * unregisters this listener.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(loc: Location) {
            AppLog.log("LocationUtil", " onLocationChanged : $loc")
            locationLiveData.postValue(loc)

        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

}
