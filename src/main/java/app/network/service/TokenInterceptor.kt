package app.network.service

import app.user.session.UserSession
import java.util.Collections
import java.util.LinkedHashMap
import n.e0
import n.j0
import n.o0.h.g
import n.z

class TokenInterceptor : z {
  override fun a(chain: z.a): j0 {
    val realChain = chain as g
    var request = realChain.f
    val url = request.b.j
    when {
      // This is a suffix match: any URL ending in these paths goes out without the token header.
      url.endsWith("/login") || url.endsWith("/verificationcode") -> {
        // 登录和验证码接口无需携带token信息
      }
      else -> {
        val token = UserSession.token
        // A null or blank token sends the request unchanged.
        if (!token.isNullOrBlank()) {
          val tags = request.f_3.toMutableMap()
          val headers = request.d_3.c()
          //在header上设置访问授权的token
          headers.a("token", token)
          // Rebuilds the request with a copy of the existing tags.
          request = e0(request.b, request.c_3, headers.c(), request.e_4,
              if (tags.isEmpty()) emptyMap() else Collections.unmodifiableMap(LinkedHashMap(tags)))
        }
      }
    }

    return realChain.b(request)
  }
}
