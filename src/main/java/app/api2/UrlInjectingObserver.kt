package app.api2

import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import com.renmevo.medicalkit.network.bean.Result
import kotlin.jvm.internal.Ref

/**
 * 带 URL 注入的观察者装饰器。
 * <p>
 * 在成功结果到达下游观察者之前，将 {@link Ref.ObjectRef} 中的文件 URL
 * 注入到 Result 的 data 字段中。这样下游可以直接拿到文件的远程 URL。
 * </p>
 *
 * @param urlRef     包含文件 URL 的引用容器
 * @param downstream 下游观察者
 * @param listener   交给父类的结果监听器
 */
class UrlInjectingObserver(
    private val urlRef: Ref.ObjectRef<String?>,
    private val downstream: ResultListener<Result<String>>,
    listener: ResultListener<Result<String>>
) : LoginRedirectListener<Result<String>>(listener) {
    /**
     * The server's data is discarded; if urlRef was never filled, data becomes null.
     */
    override fun accept(value: Result<String>) {
        // 注入文件 URL 到 data 字段
        val modified = value.copy(data = urlRef.element)
        super.accept(modified)
    }
}
