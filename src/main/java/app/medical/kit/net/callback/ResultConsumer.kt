/*
 * Bridges an Rx subscribe callback to a ResultListener: each emitted reply reaches onResult
 * unchanged, on whatever thread the chain delivers it.
 */
package app.medical.kit.net.callback

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result
import io.reactivex.rxjava3.functions.Consumer

/**
 * Hands every reply of the sign-in calls to the listener as it is: unlike LoginRedirectListener,
 * no reply code opens the login screen (the user is on it).
 */
class ResultConsumer<T : Result<*>>(private val listener: ResultListener<T>) : Consumer<T> {
    override fun accept(t: T) {
        listener.onResult(t)
    }
}
