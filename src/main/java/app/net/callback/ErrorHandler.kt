/*
 * Turns an RxJava error into a failed Result for the listener, so callers handle network errors
 * through the same onResult path as responses. Connection and parsing failures carry code "000",
 * and HTTP failures carry their status code as text. Every Result has null data and a message
 * taken from a string resource chosen by the kind of failure.
 */
package app.net.callback

import com.renmevo.medicalkit.network.bean.Result
import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonParseException
import io.reactivex.rxjava3.functions.Consumer
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

open class ErrorHandler<T>(private val listener: ResultListener<Result<T>>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        // Exactly one Result is sent for each error, and the listener's onComplete is not called
        // from here.
        when (e) {
            is UnknownHostException -> {
                listener.onResult(Result("000", StringUtils.getString(2131755224), null))
            }
            is ConnectException -> {
                listener.onResult(Result("000", StringUtils.getString(2131755223), null))
            }
            is SocketTimeoutException -> {
                listener.onResult(Result("000", StringUtils.getString(2131755225), null))
            }
            is JsonParseException -> {
                listener.onResult(Result("000", StringUtils.getString(2131755226), null))
            }
            is HttpException -> {
                val code = e.code()
                // HTTP statuses not listed below get the general error message.
                when (code) {
                    // For example, a 503 reports code "503" with the same message as 404 and 500.
                    // A 504 gets its own message, and a 401 falls to the else branch.
                    404, 501, 500, 502, 503 -> {
                        listener.onResult(Result(code.toString(), StringUtils.getString(2131755229), null))
                    }
                    504 -> {
                        listener.onResult(Result(code.toString(), StringUtils.getString(2131755227), null))
                    }
                    else -> {
                        listener.onResult(Result(code.toString(), StringUtils.getString(2131755228), null))
                    }
                }
            }
            else -> {
                listener.onResult(Result("000", StringUtils.getString(2131755228), null))
            }
        }
    }
}
