/*
 * Fails a successful status reply whose device is missing or not online, so a retry can poll
 * again, until the tenth check lets any result through.
 */
package app.api2

import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.network.bean.Result
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * 设备在线状态检查步骤。
 * <p>
 * 前 9 次检查中，请求成功但设备不在线（{@code aly != 1}）时返回错误以触发重试；
 * 其余情况直接放行结果。
 * </p>
 */
class DeviceOnlineCheck : Function<Result<KitInfo>, Observable<Result<KitInfo>>> {
    /** 已检查次数 */
    private var attempts = 0

    /**
     * The counter lives per instance and is never reset; e.g. check 9 with aly 0 errors, check 10
     * passes.
     */
    override fun apply(result: Result<KitInfo>): Observable<Result<KitInfo>> {
        // 未满 10 次且请求成功时，设备不在线则返回错误
        if (++attempts < 10 && "200" == result.code) {
            val data = result.data
            if (data == null || 1 != data.aly) {
                return Observable.error(Throwable("设备不在线"))
            }
        }
        // 放行当前结果
        return Observable.just(result)
    }
}
