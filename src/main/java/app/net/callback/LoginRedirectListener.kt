package app.net.callback

import android.content.Intent
import app.user.session.UserSession
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.feature.login.LoginActivity
import com.renmevo.medicalkit.network.bean.Result
import e.f.a.a.v
import e.f.a.a.w
import k.x.s
import l.a.a.e.b

open class LoginRedirectListener<T : Result<*>>(
    val listener: ResultListener<T>
) : b<T> {
    override fun a(data: T) {
        //当code等于10004，10000，20006重定向到登录页
        data.run {
            // These codes end the session and open the login screen; the listener never receives
            // such a result.
            when (code) {
                "10004",
                "10000",
                "20006" -> {
                    ToastUtils.d(error)
                    UserSession.logout()
                    // The !! throws when no element passes the check, so the redirect needs one.
                    v.g.c().firstOrNull {
                        w.d(it)
                    }!!.apply {
                        Intent(this, LoginActivity::class.java).apply {
                            startActivity(this)
                        }
                    }
                    s.B0()
                }
                else -> {
                    listener.onResult(data)
                }
            }
        }

    }

}
