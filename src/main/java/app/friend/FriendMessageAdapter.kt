/*
 * Shows friend-request messages in a sectioned list. Header rows and item rows use separate
 * layouts, and both write a phone(name) label into the same message_user view. Item rows choose
 * whose details to show from the type, and they choose a status line from the state.
 */
package app.friend

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.MessageInfo
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.BaseSectionQuickAdapter

class FriendMessageAdapter : BaseSectionQuickAdapter<MessageInfo, BaseViewHolder>(R.layout.message_category_item, R.layout.message_item),
    LoadMoreModule {

    // Header row: the user who created the request
    override fun convertHeader(helper: BaseViewHolder, item: MessageInfo) {
        helper.setText(R.id.message_user, item.creationPlatUser?.phone + '(' + item.creationPlatUser?.name + ')')
    }

    // Type "1": request sent to another user; type "2": request received from another user
    override fun convert(holder: BaseViewHolder, item: MessageInfo) {
        // Type and state are compared as strings with the literal first, so a null type or state
        // matches no branch instead of throwing.
        if ("1" == item.type) {
            holder.setText(R.id.message_user, item.platUser?.phone + '(' + item.platUser?.name + ')')
            // State codes "1", "2" and "99" each pick one status text; any other state sets no
            // status text.
            if ("1" == item.state) {
                holder.setText(R.id.message_described, "对方已加入")
            } else if ("2" == item.state) {
                holder.setText(R.id.message_described, "等待对方同意")
            } else if ("99" == item.state) {
                holder.setText(R.id.message_described, "对方已拒绝添加")
            }
        } else if ("2" == item.type) {
            // A received request names its creator, while a sent request names platUser.
            holder.setText(R.id.message_user, item.creationPlatUser?.phone + '(' + item.creationPlatUser?.name + ')')
            if ("1" == item.state) {
                holder.setText(R.id.message_described, "您已加入")
            } else if ("2" == item.state) {
                holder.setText(R.id.message_described, "等待您同意")
            } else if ("99" == item.state) {
                holder.setText(R.id.message_described, "您已拒绝添加")
            }
        }

    }

}
