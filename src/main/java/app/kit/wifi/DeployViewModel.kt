package app.kit.wifi

import androidx.lifecycle.ViewModel
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.network.bean.Result

/**
 * Holds the subscriptions and result holders for the deploy screen.
 */
class DeployViewModel : ViewModel() {
    val disposables = l.a.a.c.a()
    val kitInfoResult = k.q.t<Result<KitInfo>>()
    val stringResult = k.q.t<Result<String>>()
}
