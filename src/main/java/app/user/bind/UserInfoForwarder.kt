/*
 * Listener that writes a user info result straight into PhoneBindViewModel.userInfo, leaving
 * progress untouched, unlike the view model's own observer.
 */
package app.user.bind

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.UserInfo
import com.renmevo.medicalkit.network.bean.Result

class UserInfoForwarder(private val viewModel: PhoneBindViewModel) : ResultListener<Result<UserInfo>> {
    override fun onResult(result: Result<UserInfo>) {
        viewModel.userInfo.value = result
    }
}
