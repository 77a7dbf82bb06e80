/*
 * Builds Retrofit service proxies and shared request pieces for subclasses: media types, a JSON
 * body, multipart file parts and an RxJava scheduler pairing. createService looks up RetrofitCache
 * by base address. On the first call for an address it builds and stores a Retrofit backed by Gson
 * and RxJava3, and later calls reuse it. It then creates the interface proxy from that Retrofit.
 */
package app.network.service

import com.google.gson.Gson
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 基础api
 */
abstract class BaseApiService {

    /**
     * 是普通的body参数，也就是key-value
     */
    private val textType: MediaType = ("text/plain;charset=utf-8").toMediaType()

    /**
     * 是body为json
     */
    @JvmField
    val jsonType: MediaType = ("application/json;charset=utf-8").toMediaType()

    private val fileType: MediaType = ("application/octet-stream").toMediaType()

    /**
     * 表单提交的类型
     */
    @JvmField
    val multipartType: MediaType = ("multipart/form-data").toMediaType()

    private val imgType: MediaType = ("image/png").toMediaType()

    /**
     * 在json的Body里直接传入json字符串
     * @param params (json字符串)
     * @return RequestBody
     */
    fun body(params: String): RequestBody {
        // The string is sent as given, with no Gson encoding, so callers must pass text that is
        // already valid JSON.
        return params.toRequestBody(jsonType)
    }

    /**
     * @param name 表单字段名
     * @param file 上传的文件
     */
    fun createFilePart(name: String, file: File): MultipartBody.Part {
        // 组装 form-data; name=...; filename=...
        return MultipartBody.Part.createFormData(name, file.name, file.asRequestBody(multipartType))
    }

    /**
     * 基础请求=>转换
     * @param observable
     * Observable
     */
    fun <T : Any> applySchedulers(observable: Observable<T>): Observable<T> {
        // Upstream work such as the network call runs on the IO pool, and results are delivered on
        // the Android main thread for UI updates.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 创建或获取service
     * @param serviceClass 定义的service接口
     * @param address 服务地址
     * @param tokenInterceptor token处理拦截器
     */
    fun <T> createService(serviceClass: Class<T>, address: String, tokenInterceptor: Interceptor?): T {
        val services = RetrofitCache.services
        // The cache key is only the address, so once an address is stored, a later call's
        // tokenInterceptor is not added to its client.
        if (!services.containsKey(address)) {
            val gson = Gson()
            val clientBuilder = OkHttpClient.Builder()
            if (tokenInterceptor != null) {
                clientBuilder.addInterceptor(tokenInterceptor)
            }
            services[address] = Retrofit.Builder()
                .baseUrl(address)
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
        }
        // The entry is present here, either from an earlier call or from the store just above.
        val retrofit = services[address]!!
        return retrofit.create(serviceClass)
    }
}
