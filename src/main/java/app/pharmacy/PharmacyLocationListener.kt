/*
 * On each location callback, stores the location in the activity's view model and reloads
 * pharmacies starting again from page one.
 */
package app.pharmacy

import app.location.WeatherLocator.LocationCallback
import com.amap.api.location.AMapLocation
import com.renmevo.medicalkit.feature.pharmacy.PharmacyListActivity

class PharmacyLocationListener(private val activity: PharmacyListActivity) : LocationCallback {
    override fun onLocation(location: AMapLocation?) {
        activity.viewModel.location = location
        activity.viewModel.loadPharmacies(false)
    }
}
