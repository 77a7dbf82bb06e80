package app.api2

import com.renmevo.medicalkit.data.model.FileInfo
import com.renmevo.medicalkit.network.bean.Result
import com.blankj.utilcode.util.GsonUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * 单图文件保存步骤。
 * <p>
 * 从上一步文件上传中获取文件 URL，填充到 params 的 img 字段，
 * 然后调用 {@code addDrug} 接口。
 * </p>
 *
 * @param client ApiClient 实例，用于构建后续 API 调用
 * @param params  外部共享的参数 Map
 */
class SaveImageMapper<T, R>(
    private val client: ApiClient,
    private val params: HashMap<String, Any?>
) : Function<Result<T>, Observable<Result<R>>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(result: Result<T>): Observable<Result<R>> {
        // Proceeds only on code "200" with non-null data. data must be a FileInfo or the cast
        // throws.
        return if ("200" == result.code && result.data != null) {
            val data: FileInfo = result.data as FileInfo
            // 填充图片 URL 并调用 addDrug API
            params["img"] = data.url
            client.service.addDrug(client.body(GsonUtils.toJson(params))) as Observable<Result<R>>
        } else {
            // 文件上传失败，短路返回错误
            Observable.error(Throwable("图片保存失败"))
        }
    }
}
