package app.api2

import com.renmevo.medicalkit.data.model.FileInfo
import com.renmevo.medicalkit.network.bean.Result
import com.blankj.utilcode.util.GsonUtils
import kotlin.jvm.internal.Ref
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * 头像保存：将上传得到的 URL 通过 {@code updateHeadPortrait} 持久化。
 * <p>
 * 将文件上传结果转换为 {@code updateHeadPortrait} 的更新请求。
 * </p>
 *
 * @param client  ApiClient 实例
 * @param urlRef   头像 URL 的 ObjectRef 容器
 */
class AvatarSaveMapper<T, R>(
    private val client: ApiClient,
    private val urlRef: Ref.ObjectRef<String?>
) : Function<Result<T>, Observable<Result<R>>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(result: Result<T>): Observable<Result<R>> {
        // Proceeds only on code "200" with non-null data, which must be a FileInfo.
        return if ("200" == result.code && result.data != null) {
            val params: MutableMap<String?, Any?> = HashMap()
            // urlRef is written before the update request, so it holds the uploaded URL even if
            // that request then fails.
            urlRef.element = (result.data as FileInfo).url
            params["headPortrait"] = urlRef.element
            client.service.updateHeadPortrait(client.body(GsonUtils.toJson(params))) as Observable<Result<R>>
        } else {
            Observable.error(Throwable("图片保存失败"))
        }
    }
}
