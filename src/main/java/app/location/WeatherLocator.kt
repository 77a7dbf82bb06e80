/*
 * Gives one-shot access to AMap positioning and live weather through one shared client and one
 * shared search. A caller stores a LocationCallback or WeatherCallback in the public field, then
 * starts the lazily built client or search. The matching listener hands the first result to that
 * callback and clears the field, so the callback must be set again before each request.
 */
package app.location

import android.annotation.SuppressLint
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLive
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

@SuppressLint("StaticFieldLeak")
object WeatherLocator {
    interface LocationCallback {
        fun onLocation(location: AMapLocation?)
    }

    interface WeatherCallback {
        fun onWeather(weather: LocalWeatherLive)
    }

    private object LocationForwarder : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            // A null location is still passed on. The field is then cleared, so later fixes reach
            // no one until a new callback is set.
            locationCallback?.onLocation(location)
            locationCallback = null
        }
    }


    var locationCallback: LocationCallback? = null

    var weatherCallback: WeatherCallback? = null

    /**
     * This is built on first use, after the object has initialised locationListener. Privacy
     * consent is recorded with the SDK before the client is created.
     */
    val locationClient by lazy {
        AMapLocationClient.updatePrivacyShow(Utils.getApp(), true, true)
        AMapLocationClient.updatePrivacyAgree(Utils.getApp(), true)
        AMapLocationClient(Utils.getApp()).apply {
            setLocationOption(
                AMapLocationClientOption().apply {
                    setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    setOnceLocation(true)
                    setOnceLocationLatest(true)
                }
            )
            setLocationListener(locationListener)
        }
    }

    private val locationListener = LocationForwarder


    val weatherSearch by lazy {
        ServiceSettings.updatePrivacyShow(Utils.getApp(), true, true)
        ServiceSettings.updatePrivacyAgree(Utils.getApp(), true)
        WeatherSearch(Utils.getApp()).apply {
            setOnWeatherSearchListener(weatherSearchListener)
        }
    }

    private val weatherSearchListener = object : WeatherSearch.OnWeatherSearchListener {
        override fun onWeatherLiveSearched(result: LocalWeatherLiveResult?, code: Int) {
            weatherCallback?.run {
                result?.liveResult?.let { this.onWeather(it) }
            }
            // Only a non-null live result reaches the callback. The callback is cleared either
            // way, so a failed search ends without a call, and the code argument is never read.
            weatherCallback = null
        }

        override fun onWeatherForecastSearched(result: LocalWeatherForecastResult?, code: Int) {
            LogUtils.d(result)
        }

    }
}
