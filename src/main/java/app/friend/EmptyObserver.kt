/*
 * Listener whose onResult ignores every result it receives.
 */
package app.friend

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

class EmptyObserver : ResultListener<Result<String>>{
    override fun onResult(result: Result<String>) {

    }
}
