/*
 * Puts each received message-list result into the owning FriendViewModel's messages LiveData,
 * which FriendViewModel never sets itself.
 */
package app.friend

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.MessageInfo
import com.renmevo.medicalkit.network.bean.Result

class MessagesObserver(private val owner: FriendViewModel) : ResultListener<Result<List<MessageInfo>>> {
    override fun onResult(result: Result<List<MessageInfo>>) {
        owner.messages.value = result
    }
}
