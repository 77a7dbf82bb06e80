package app.api2

import app.network.service.BaseApiService
import app.network.service.TokenInterceptor

/**
 * 统一的 Retrofit 客户端。
 * <p>
 * 通过 [service] 获取 [ApiService] 代理。后端地址是设置 medicalkit.backend（系统属性），缺省为正式地址。底层通过
 * {@link BaseApiService#createService} 创建，并挂载 {@link TokenInterceptor}。
 * </p>
 */
class ApiClient : BaseApiService() {
    /**
     * Each ApiClient builds its own service at construction, so reuse one instance, as
     * DeviceRepository does.
     */
    val service: ApiService =
        createService(
            ApiService::class.java,
            System.getProperty("medicalkit.backend", "https://admin.example/")!!,
            TokenInterceptor()
        )
}
