package app.friend

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renmevo.medicalkit.network.bean.Result

/**
 * 字符串结果 ViewModel
 */
class StringResultViewModel : ViewModel() {
    /**
     * Keeps the latest result, which reaches each observer again when it reattaches.
     */
    val resultLiveData = MutableLiveData<Result<String>>()
}
