/*
 * Keeps the logged-in user in memory, backed by a JSON copy in SharedPreferences under one key,
 * and publishes it through userLiveData. loadUser fills the memory copy from storage on first
 * need, which getToken and getUserId rely on; saveUser and logout change memory, LiveData and
 * storage together.
 */
package app.user.session

import app.kit.data.KitRepository
import com.renmevo.medicalkit.data.model.UserInfo
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils

/**
 * 全局用户会话管理器（单例 object）。
 * <p>
 * 持有当前登录用户信息 [currentUser]，通过 SharedPreferences 持久化。
 * 通过 [userLiveData] 向观察者广播用户状态变化（登录/登出/切换）。
 *
 * <h3>调用方式</h3>
 * <pre>UserSession.getToken()</pre>
 */
object UserSession {

    private const val KEY = "user_info"
    private var currentUser: UserInfo? = loadUser()
    /**
     * Runs after currentUser's initializer, so loadUser here returns the copy already read.
     */
    val userLiveData: MutableLiveData<UserInfo?> = MutableLiveData(loadUser())

    fun logout() {
        currentUser = null
        userLiveData.value = null
        KitRepository.clearCache()
        SPUtils.getInstance().remove(KEY)
    }

    fun getToken(): String? {
        return loadUser()?.token
    }

    fun getUserId(): String? {
        val userInfo = loadUser()
        return if (null != userInfo) userInfo.platUser?.id else null
    }

    fun loadUser(): UserInfo? {
        if (null == currentUser) {
            val strUserInfo = SPUtils.getInstance().getString(KEY, "")!!
            // A blank stored string leaves currentUser null, so no login yields null instead of a
            // parse.
            if (strUserInfo.isNotBlank()) {
                currentUser = GsonUtils.fromJson(strUserInfo, UserInfo::class.java)
            }
        }
        return currentUser
    }

    fun saveUser(userInfo: UserInfo) {
        currentUser = userInfo
        userLiveData.value = userInfo
        SPUtils.getInstance().put(KEY, GsonUtils.toJson(userInfo))
    }
}
