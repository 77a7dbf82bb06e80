/*
 * Sits in front of a ResultListener as the RxJava success consumer. Results with a session-ending
 * code are handled here and never reach the listener, and all other results pass through
 * unchanged.
 */
package app.net.callback

import android.content.Intent
import app.user.session.UserSession
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.feature.login.LoginActivity
import com.renmevo.medicalkit.network.bean.Result
import com.blankj.utilcode.util.ActivityUtils
import io.reactivex.rxjava3.functions.Consumer

open class LoginRedirectListener<T : Result<*>>(
    val listener: ResultListener<T>
) : Consumer<T> {
    override fun accept(data: T) {
        //当code等于10004，10000，20006重定向到登录页
        data.run {
            when (code) {
                "10004",
                "10000",
                "20006" -> {
                    // The error text is shown and the session is logged out before any redirect.
                    // The login screen is started before every tracked activity is finished.
                    ToastUtils.showShort(error)
                    UserSession.logout()
                    // With no screen alive there is nothing to redirect from.
                    ActivityUtils.getActivityList().firstOrNull {
                        ActivityUtils.isActivityAlive(it)
                    }?.apply {
                        Intent(this, LoginActivity::class.java).apply {
                            startActivity(this)
                        }
                    }
                    ActivityUtils.finishAllActivities()
                }
                else -> {
                    listener.onResult(data)
                }
            }
        }

    }

}
