/*
 * Receives location results from WeatherLocator for the home screen. On success it shows the
 * district, asks the fragment to look up that district's weather and moves the fragment's refresh
 * deadline a full weather interval ahead. On failure it cuts the location detail down to its
 * readable part and shows it in a short toast.
 */
package app.home.weather

import android.os.SystemClock
import com.amap.api.location.AMapLocation
import com.blankj.utilcode.util.ToastUtils
import app.location.WeatherLocator
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.renmevo.medicalkit.R

class HomeLocationListener(private val homeFragment: KitHomeFragment) : WeatherLocator.LocationCallback {
    override fun onLocation(location: AMapLocation?) {
        if (location!!.errorCode == AMapLocation.LOCATION_SUCCESS) {
            homeFragment.view?.findViewById<TextView>(R.id.tv_fragment_home_weather_location)?.text = location.district
            homeFragment.getWeather(location.district)
            // This replaces the five-second hold set in onResume with the full interval. For
            // example, a success at 10,000 ms elapsed gives a deadline of 190,000 ms.
            homeFragment.nextRefreshTime =
                SystemClock.elapsedRealtime() + homeFragment.weatherIntervalMs
            LogUtils.d(location.district)
        } else {
            // Keep only the readable part of the detail: after the last "==" and before the last "#"
            var message = location.locationDetail
            val equalsIndex: Int = message.lastIndexOf("==")
            val hashIndex: Int = message.lastIndexOf("#")

            if (hashIndex != -1 && equalsIndex == -1) {
                message = message.substring(
                    0, hashIndex
                )
            } else if (hashIndex != -1 && equalsIndex != -1 && hashIndex > equalsIndex) {
                message = message.substring(
                    equalsIndex + 2, hashIndex
                )
            } else if (hashIndex != -1 && equalsIndex != -1 && hashIndex <= equalsIndex) {
                message = message.substring(
                    0, hashIndex
                )
            } else if (hashIndex == -1 && equalsIndex != -1) {
                message = message.substring(
                    equalsIndex + 2
                )
            }
            // When neither marker is found, the whole detail text is shown.
            ToastUtils.showShort("定位获取失败：$message")
        }
    }
}
