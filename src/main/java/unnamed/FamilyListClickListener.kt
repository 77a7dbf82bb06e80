/*
 * Opens a confirmation dialog or the add screen from the family list, choosing the action by the
 * type fixed at construction. Types 0, 1 and 3 reuse the activity's single dialog, overwriting its
 * content, cancel text and confirm action and then showing it. Confirming hands off to a create,
 * dissolve or quit listener built on the same activity. Type 2 skips the dialog and starts
 * FamilyAddActivity directly. Any other type throws NullPointerException.
 */
package unnamed

import android.content.Intent
import android.view.View
import app.friend.FamilyDissolveClickListener
import app.friend.FamilyCreateClickListener
import app.friend.FamilyQuitClickListener
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.family.FamilyAddActivity
import com.renmevo.medicalkit.feature.family.FamilyListActivity

/**
 * Click handler of the family list screen; [type] selects the action.
 */
class FamilyListClickListener(val type: Int, val activity: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                val activity = activity as FamilyListActivity
                val dialog = activity.dialog
                // Content, cancel text and confirm action are all set before show because the
                // dialog object is shared by types 0, 1 and 3; leaving one out would show the
                // previous branch's text, icon or action.
                dialog.setContent(R.string.family_txt_query_tip, R.mipmap.icon_dialog_tip, R.string.family_txt_query_tip2)
                dialog.setCancelText(R.string.btn_cancel)
                // The family is created only when the user confirms.
                dialog.setSure(R.string.btn_sure, FamilyCreateClickListener(activity))
                dialog.show()
            }
            1 -> {
                val activity = activity as FamilyListActivity
                val dialog = activity.dialog
                dialog.setContent(R.string.family_txt_cancel_tip, R.mipmap.icon_dialog_normal, R.string.family_txt_cancel_tip2)
                dialog.setCancelText(R.string.btn_cancel)
                // The family is dissolved only when the user confirms.
                dialog.setSure(R.string.btn_sure, FamilyDissolveClickListener(activity))
                dialog.show()
            }
            2 -> {
                val activity = activity as FamilyListActivity
                // The activity serves as the Context for the Intent, and no result is requested
                // back.
                activity.startActivity(Intent(activity, FamilyAddActivity::class.java))
            }
            3 -> {
                val activity = activity as FamilyListActivity
                val dialog = activity.dialog
                dialog.setContent(R.string.family_txt_refresh_tip, R.mipmap.icon_dialog_normal, R.string.family_txt_refresh_tip2)
                dialog.setCancelText(R.string.btn_cancel)
                // The user leaves the family only on confirming.
                dialog.setSure(R.string.btn_sure, FamilyQuitClickListener(activity))
                dialog.show()
            }
            else -> throw NullPointerException()
        }
    }
}
