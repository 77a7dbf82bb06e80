/*
 * Adds the session token as a "token" header to each request whose URL does not end in /login or
 * /verificationcode.
 */
package app.network.service

import app.user.session.UserSession
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    var request = chain.request()
    val url = request.url.toString()
    when {
      url.endsWith("/login") || url.endsWith("/verificationcode") -> {
        // 登录和验证码接口无需携带token信息
      }
      else -> {
        // A null or blank token lets the request go out without the header.
        val token = UserSession.getToken()
        if (!token.isNullOrBlank()) {
          //在header上设置访问授权的token
          request = request.newBuilder().header("token", token).build()
        }
      }
    }

    return chain.proceed(request)
  }
}
