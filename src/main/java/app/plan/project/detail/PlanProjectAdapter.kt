/*
 * Binds the day-grouped project rows. Header entries show the date. Detail entries show their time
 * text and an action button whose label, colour and enabled flag depend on the detail's state and
 * on whether the signed-in user matches the consumer id this adapter was built with. Load-more
 * paging is mixed in for the hosting fragment to drive.
 */
package app.plan.project.detail

import app.user.session.UserSession
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanProjectInfo
import com.blankj.utilcode.util.StringUtils

class PlanProjectAdapter(private val consumerId: String?) :
    BaseSectionQuickAdapter<PlanProjectInfo, BaseViewHolder>(
        R.layout.item_plan_project_header,
        R.layout.item_plan_project
    ), LoadMoreModule {

    override fun convertHeader(helper: BaseViewHolder, item: PlanProjectInfo) {
        helper.apply {
            // The split view is hidden for every header except one at layout position 0.
            setText(R.id.tv_item_fragment_project_date, item.date)
                .setGone(R.id.v_item_fragment_project_split, layoutPosition != 0)
        }
    }

    override fun convert(holder: BaseViewHolder, item: PlanProjectInfo) {
        // Branches are checked in order, so state 2 or 1 wins over the user check. A non-matching
        // user with any other state gets the same label and colour as state 2.
        val (text, color) = when {
            //2完成 1关闭
            item.details?.state == 2 -> Pair(
                StringUtils.getString(R.string.alert_time_project_completed),
                R.color.cecece
            )
            item.details?.state == 1 -> Pair(
                StringUtils.getString(R.string.alert_time_project_shut_down),
                R.color.c6c6c6
            )
            UserSession.getUserId() == consumerId -> Pair(
                StringUtils.getString(R.string.alert_time_project_ready),
                R.color.colorPrimary
            )
            else -> Pair(
                StringUtils.getString(R.string.alert_time_project_completed),
                R.color.cecece
            )
        }
        // The button is disabled for state 1 and otherwise enabled only for the matching user, so
        // rows in state 2 stay clickable for that user.
        holder.setText(
            R.id.tv_item_fragment_project_content_time,
            "${item.details?.timeDescribe}${item.details?.timeStr}"
        )
            .setText(R.id.btn_item_fragment_project_content, text)
            .setBackgroundResource(R.id.btn_item_fragment_project_content, color)
            .setEnabled(
                R.id.btn_item_fragment_project_content,
                if (item.details?.state != 1) UserSession.getUserId() == consumerId else false
            )
    }
}
