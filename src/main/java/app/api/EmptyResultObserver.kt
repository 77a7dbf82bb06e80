/*
 * A ResultListener that ignores every string result, for callers needing none.
 */
package app.api

import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result

class EmptyResultObserver : ResultListener<Result<String>> {
    override fun onResult(result: Result<String>) {
        // empty
    }
}
