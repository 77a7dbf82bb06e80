package app.network.service

import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Collections
import java.util.concurrent.Executor
import kotlin.text.Charsets
import l.a.a.b.h
import n.a0
import n.b0
import n.f0
import n.h0
import n.i0
import n.x
import n.y
import n.z
import q.c0
import q.h0.a.g
import q.i

/**
 * 基础api
 */
abstract class BaseApiService {

    /**
     * 是普通的body参数，也就是key-value
     */
    private val textType: a0 = a0.a.b("text/plain;charset=utf-8")

    /**
     * 是body为json
     */
    @JvmField
    val jsonType: a0 = a0.a.b("application/json;charset=utf-8")

    private val fileType: a0 = a0.a.b("application/octet-stream")

    /**
     * 表单提交的类型
     */
    @JvmField
    val multipartType: a0 = a0.a.b("multipart/form-data")

    private val imgType: a0 = a0.a.b("image/png")

    /**
     * 在json的Body里直接传入json字符串
     * @param params (json字符串)
     * @return RequestBody
     */
    fun body(params: String): i0 {
        var mediaType: a0 = jsonType
        var charset: Charset = Charsets.UTF_8
        // 媒体类型未声明编码时补上utf-8
        val declaredCharset = mediaType.a(null)
        // jsonType already declares utf-8, so the else branch normally runs. The fallback appends
        // utf-8 to the type string.
        if (declaredCharset == null) {
            mediaType = a0.a.b("$mediaType; charset=utf-8")
        } else {
            charset = declaredCharset
        }
        val bytes = params.toByteArray(charset)
        // The offset is 0 and the length is bytes.size, so the range always covers the whole
        // array.
        n.o0.c.b(bytes.size.toLong(), 0L, bytes.size.toLong())
        return h0(bytes, mediaType, bytes.size, 0)
    }

    /**
     * @param params 表单字段名
     * @param file 上传的文件
     */
    fun createFilePart(params: String, file: File): b0.c {
        val name = file.name
        val fileBody = f0(file, multipartType)
        // 组装 form-data; name=...; filename=...
        val disposition = StringBuilder().apply {
            append("form-data; name=")
            b0.l.a(this, params)
            append("; filename=")
            b0.l.a(this, name)
        }.toString()
        val headerName = "Content-Disposition"
        for (index in headerName.indices) {
            val ch = headerName[index]
            // Header name characters must be printable ASCII from '!' to '~'. Spaces and control
            // characters throw.
            if (ch !in '!'..'~') {
                throw IllegalArgumentException(
                        n.o0.c.h("Unexpected char %#04x at %d in header name: %s", ch.code, index, headerName).toString())
            }
        }
        val headers = x(arrayOf(headerName, disposition.trim()), null)
        // A part header may not set Content-Type or Content-Length.
        require(headers.a("Content-Type") == null) { "Unexpected header: Content-Type" }
        require(headers.a("Content-Length") == null) { "Unexpected header: Content-Length" }
        return b0.c(headers, fileBody, null)
    }

    /**
     * 基础请求=>转换
     * @param observable
     * Observable
     */
    fun <T> applySchedulers(observable: h<T>): h<T> {
        return observable.l(l.a.a.h.a.b_3)
                .h(l.a.a.a.a.b.a())
    }

    /**
     * 创建或获取service
     * @param c 定义的service接口
     * @param address 服务地址
     * @param tokenInterceptor token处理拦截器
     */
    fun <T> createService(c: Class<T>, address: String, tokenInterceptor: z?): T {
        val services = RetrofitCache.services
        // The cache is keyed only by address, so a later call for the same address reuses the
        // first client, and any tokenInterceptor passed then is ignored.
        if (!services.containsKey(address)) {
            val platform = q.x.c

            val gson = Gson()
            val converterFactories = listOf(q.i0.a.a(gson))
            val callAdapterFactories = listOf(g(null, true))

            // 复制默认OkHttpClient的配置
            val defaultClient = n.c0(n.c0.a())
            val clientBuilder = n.c0.a()
            clientBuilder.a = defaultClient.a_4
            clientBuilder.b = defaultClient.b
            clientBuilder.c_3.addAll(defaultClient.c_3)
            clientBuilder.d_3.addAll(defaultClient.d_3)
            clientBuilder.e = defaultClient.e_4
            clientBuilder.f = defaultClient.f
            clientBuilder.g_2 = defaultClient.g_2
            clientBuilder.h = defaultClient.h_3
            clientBuilder.i = defaultClient.i
            clientBuilder.j = defaultClient.j
            clientBuilder.k = defaultClient.k
            clientBuilder.l = defaultClient.l
            clientBuilder.m = defaultClient.m
            clientBuilder.n_3 = defaultClient.n_3
            clientBuilder.o = defaultClient.o
            clientBuilder.p = defaultClient.p
            clientBuilder.q = defaultClient.q
            clientBuilder.r = defaultClient.r
            clientBuilder.s_2 = defaultClient.s_2
            clientBuilder.t_2 = defaultClient.t_2
            clientBuilder.u = defaultClient.u
            clientBuilder.v = defaultClient.v
            clientBuilder.w = defaultClient.w
            clientBuilder.x = defaultClient.x
            clientBuilder.y = defaultClient.y
            clientBuilder.z = defaultClient.z
            clientBuilder.A = defaultClient.A
            clientBuilder.B = defaultClient.B
            clientBuilder.C = defaultClient.C
            // Appended after the copied interceptors, so it runs after them.
            if (tokenInterceptor != null) {
                clientBuilder.c_3.add(tokenInterceptor)
            }
            val client = n.c0(clientBuilder)

            val urlBuilder = y.a()
            urlBuilder.d(null, address)
            val baseUrl = urlBuilder.a()
            val segments = baseUrl.g
            require("" == segments[segments.size - 1]) { "baseUrl must end in /: $baseUrl" }

            val callbackExecutor: Executor? = platform.a()
            val defaultCallAdapter = i(callbackExecutor)
            // The given factory comes before the platform defaults, so it is tried first. On the
            // converter side, q.c() is placed ahead of Gson.
            val adapters = Collections.unmodifiableList(callAdapterFactories +
                    (if (platform.a) listOf(q.g.a, defaultCallAdapter) else listOf(defaultCallAdapter)))
            val converters = Collections.unmodifiableList(listOf(q.c()) + converterFactories +
                    (if (platform.a) listOf(q.t.a) else emptyList()))

            val build2 = c0(client, baseUrl, converters, adapters, callbackExecutor, false)

            services[address] = build2
        }
        val retrofit = services[address]!!

        require(c.isInterface) { "API declarations must be interfaces." }
        // This walks c and all of its super-interfaces. Any generic interface in the chain is
        // rejected.
        val check = ArrayDeque<Class<*>>(1)
        check.add(c)
        while (check.isNotEmpty()) {
            val candidate = check.removeFirst()
            if (candidate.typeParameters.isNotEmpty()) {
                val message = StringBuilder("Type parameters are unsupported on ")
                message.append(candidate.name)
                if (candidate != c) {
                    message.append(" which is an interface of ")
                    message.append(c.name)
                }
                throw IllegalArgumentException(message.toString())
            }
            Collections.addAll(check, *candidate.interfaces)
        }
        if (retrofit.f) {
            val platform = q.x.c
            for (method in c.declaredMethods) {
                // Static methods are always skipped. Default methods are skipped only when
                // platform.a is set.
                if (!(platform.a && method.isDefault) && !Modifier.isStatic(method.modifiers)) {
                    retrofit.b(method)
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(c.classLoader, arrayOf<Class<*>>(c), q.b0(retrofit, c)) as T
    }
}
