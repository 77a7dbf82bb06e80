package app.api2

import com.renmevo.medicalkit.data.model.FileInfo
import com.renmevo.medicalkit.network.bean.Result
import e.f.a.a.e_2
import l.a.a.b.h
import l.a.a.e.c

/**
 * 单图文件保存步骤。
 * <p>
 * 从上一步文件上传中获取文件 URL，填充到 params 的 img 字段，
 * 然后调用 {@code addDrug} 接口。
 * </p>
 *
 * @param service ApiClient 实例，用于构建后续 API 调用
 * @param params  外部共享的参数 Map
 */
class SaveImageMapper<T, R>(
    private val service: ApiClient,
    private val params: HashMap<String, Any?>
) : c<Result<T>, h<Result<R>>> {
    @Suppress("UNCHECKED_CAST")
    override fun a(r: Result<T>): h<Result<R>> {
        // Proceeds only on code "200" with non-null data. data must be a FileInfo or the cast
        // throws.
        return if ("200" == r.code && r.data != null) {
            val data: FileInfo = r.data as FileInfo
            // 填充图片 URL 并调用 addDrug API
            params["img"] = data.url
            service.service.addDrug(service.createRequestBody(e_2.c(params))) as h<Result<R>>
        } else {
            // 文件上传失败，短路返回错误
            h.d(Throwable("图片保存失败"))
        }
    }
}
