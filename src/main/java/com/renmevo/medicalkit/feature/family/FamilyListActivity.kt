/*
 * Shows the family group as a list and lets the user act on each row and on the bottom buttons.
 * initListener registers the FamilyViewModel observers and then calls loadFamilyList. The list
 * result is turned into rows, with the creator first and the members after, and is pushed into the
 * adapter through DiffUtil. Icon taps on a row flip its selection and call share-state or
 * follow/unfollow methods. A successful operation reloads the list, and for a non-creator a read
 * count is fetched and put on the user's own row.
 */
package com.renmevo.medicalkit.feature.family

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.FamilyInfo
import app.user.session.UserSession
import app.kit.data.KitRepository
import app.diff.FamilyDiffCallback
import app.friend.MemberDeleteClickListener
import app.friend.FamilyListAdapter
import app.friend.FamilyViewModel
import app.ui.decoration.SpaceItemDecoration
import privacy.dialog.ChoiceDialog
import com.blankj.utilcode.util.SizeUtils
import unnamed.FamilyListClickListener

class FamilyListActivity : BaseActivity() {

    companion object {
        private const val defaultIndex = 0
    }

    /**
     * The list reloads only when the returned intent carries a String extra named "key". A result
     * without data, such as a plain back press, leaves the list as it is.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.data?.getStringExtra("key") != null) {
                model.loadFamilyList()
            }
        }
    val model by viewModels<FamilyViewModel>()
    /**
     * Created on first use and then reused, so its content, cancel text and sure listener are set
     * again before each show.
     */
    val dialog by lazy { ChoiceDialog(this@FamilyListActivity) }

    private val adapter = FamilyListAdapter().apply {
        addChildClickViewIds(
            R.id.iv_family_list_item_more,
            R.id.iv_family_list_item_record,
            R.id.iv_family_list_item_share
        )
        // Looks up the record and share icons of the tapped row by id, so both current states can
        // be read whichever icon was tapped.
        setOnItemChildClickListener { adapter, view, position ->
            val record = adapter.getViewByPosition(position, R.id.iv_family_list_item_record) as ImageView
            val share = adapter.getViewByPosition(position, R.id.iv_family_list_item_share) as ImageView
            val info = adapter.data[position] as FamilyInfo
            when (view.id) {
                // On the user's own row, "more" opens FamilyMessageActivity with the viewer's
                // isCreator flag. On any other row it opens a delete confirmation whose sure
                // action is bound to that row's FamilyInfo.
                R.id.iv_family_list_item_more -> {
                    if (info.isOwn()) {
                        activityLauncher.launch(
                            Intent(
                                this@FamilyListActivity,
                                FamilyMessageActivity::class.java
                            ).putExtra("key", info.isCreator)
                        )
                        return@setOnItemChildClickListener
                    }
                    dialog.setContent(
                        R.string.dialog_delete_title,
                        R.mipmap.ic_dialog_delete,
                        R.string.family_delete_tip
                    )
                    dialog.setCancelText(R.string.further_thought)
                    dialog.setSure(
                        R.string.delete_right_now,
                        MemberDeleteClickListener(this@FamilyListActivity, info)
                    )
                    dialog.show()
                }
                R.id.iv_family_list_item_record -> {
                    // The state is flipped first, so record.isSelected and share.isSelected
                    // already hold the new value. On the user's own row, share goes first and
                    // record second, with "1" for selected and "2" otherwise. On other rows,
                    // selected unfollows the member and unselected follows them, with "2"
                    // marking the record icon.
                    view.isSelected = !view.isSelected
                    if (info.isOwn()) {
                        model.updateShareState(
                            if (share.isSelected) "1" else "2",
                            if (record.isSelected) "1" else "2"
                        )
                    } else {
                        if (view.isSelected) {
                            model.unfollowMember(info.id, "2")
                        } else {
                            model.concernMember(info.id, "2")
                        }
                    }
                }
                // Mirrors the record branch. On the user's own row both states are sent again,
                // with "1" for selected and "2" otherwise. On other rows "1" marks the share icon
                // in the unfollow or concern call.
                R.id.iv_family_list_item_share -> {
                    view.isSelected = !view.isSelected
                    if (info.isOwn()) {
                        model.updateShareState(
                            if (share.isSelected) "1" else "2",
                            if (record.isSelected) "1" else "2"
                        )
                    } else {
                        if (view.isSelected) {
                            model.unfollowMember(info.id, "1")
                        } else {
                            model.concernMember(info.id, "1")
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_family_list
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.family_title)

        findViewById<RecyclerView>(R.id.rv_family_list_content).apply {
            layoutManager = LinearLayoutManager(this@FamilyListActivity)
            adapter = this@FamilyListActivity.adapter
            addItemDecoration(
                SpaceItemDecoration(RecyclerView.VERTICAL, SizeUtils.dp2px(40.0f), true)
            )
        }
    }

    override fun initListener() {
        model.progressStatus.observe(this, progressListener)

        // Rebuilds every row from the server result on each load, so no row state from earlier
        // loads is carried over except through the diff.
        model.familyListResult.observe(this) {
            if ("200" == it.code && it.data != null) {
                val familyList = it.data
                val list = mutableListOf<FamilyInfo>()
                val creator = familyList.creator
                // True only when a creator is present and its id equals the session user id. It
                // describes the viewer, not any single row.
                val isCreator = if (creator == null) {
                    false
                } else {
                    UserSession.getUserId() == creator.id
                }
                // The creator is always added first, so list[defaultIndex] is the row just added.
                // When the viewer is the creator, that row is a copy carrying the group's
                // shareMacState and shareProjectState.
                if (creator != null) {
                    if (isCreator) {
                        list.add(
                            creator.copy(
                                shareMacState = familyList.shareMacState,
                                shareProjectState = familyList.shareProjectState
                            )
                        )
                    } else {
                        list.add(creator)
                    }
                    list[defaultIndex].isCreator = isCreator
                }
                // Members are appended in the order the server gives. The row matching the session
                // user gets the group share states, and list[size - 1] is always the row just
                // appended. For example, a creator viewer with two members gives three rows, all
                // with isCreator = true.
                familyList.list?.onEach { info ->
                    if (UserSession.getUserId() == info.id) {
                        list.add(
                            info.copy(
                                shareMacState = familyList.shareMacState,
                                shareProjectState = familyList.shareProjectState
                            )
                        )
                    } else {
                        list.add(info)
                    }
                    list[list.size - 1].isCreator = isCreator
                }
                // If there is neither a creator nor any member, a single row is built from the
                // logged-in user's platUser, with its last two fields null. If platUser is also
                // missing, the list stays empty.
                if (list.isEmpty()) {
                    val user = UserSession.userLiveData.value
                    val platUser = user?.platUser
                    if (platUser != null) {
                        list.add(
                            FamilyInfo(
                                platUser.id,
                                platUser.name,
                                platUser.wechatImg,
                                platUser.headPortrait,
                                null,
                                null
                            )
                        )
                    }
                }

                // The diff runs against the rows the adapter currently holds, so only changed rows
                // are rebound.
                val result: DiffUtil.DiffResult =
                    DiffUtil.calculateDiff(FamilyDiffCallback(adapter.data, list))
                adapter.setDiffNewData(result, list)
                // Only non-creators load the read count. The count then lands on their own row
                // through readNumberResult.
                if (!isCreator) {
                    model.loadReadNumber()
                }

                // The index picks the action of the bottom button
                if ("2" == familyList.family) {
                    // When family is "2", only the left button shows, labelled family_reject, with
                    // action 0, and the right button is hidden. Every branch sets the visibility
                    // of both buttons, so the state from a previous load is always replaced.
                    findViewById<TextView>(R.id.tv_family_list_left).apply {
                        visibility = View.VISIBLE
                        setText(R.string.family_reject)
                        setOnClickListener(FamilyListClickListener(0, this@FamilyListActivity))
                    }
                    findViewById<TextView>(R.id.tv_family_list_right).apply {
                        visibility = View.GONE
                    }
                } else {
                    // The creator gets family_exit (action 1) on the left and family_more_add
                    // (action 2) on the right.
                    if (UserSession.getUserId() == familyList.creator?.id) {
                        findViewById<TextView>(R.id.tv_family_list_left).apply {
                            visibility = View.VISIBLE
                            setText(R.string.family_exit)
                            setOnClickListener(FamilyListClickListener(1, this@FamilyListActivity))
                        }
                        findViewById<TextView>(R.id.tv_family_list_right).apply {
                            visibility = View.VISIBLE
                            setText(R.string.family_more_add)
                            setOnClickListener(FamilyListClickListener(2, this@FamilyListActivity))
                        }
                    } else {
                        // Any other member gets only family_dismiss (action 3) on the left.
                        findViewById<TextView>(R.id.tv_family_list_left).apply {
                            visibility = View.VISIBLE
                            setText(R.string.family_dismiss)
                            setOnClickListener(FamilyListClickListener(3, this@FamilyListActivity))
                        }
                        findViewById<TextView>(R.id.tv_family_list_right).apply {
                            visibility = View.GONE
                        }
                    }
                }
            } else {
                ToastUtils.showShort(it.error)
            }
        }

        model.operationResult.observe(this) {
            // Success reloads the list and signals KitRepository (wifiFlag, a kit-list refresh).
            // Failure only shows the error.
            if ("200" == it.code) {
                model.loadFamilyList()
                KitRepository.wifiFlag.postValue(true)
                KitRepository.notifyRefresh()
            } else {
                ToastUtils.showShort(it.error)
            }
        }

        // Ignores results where the number is null or not above zero, so rows never show a zero or
        // negative count. For example, number 3 sets 3 on the user's own row and leaves every
        // other row as it is.
        model.readNumberResult.observe(this) { data ->
            if ("200" == data.code) {
                val readNumber = data.data?.number?.takeIf { it > 0 } ?: return@observe
                val list = mutableListOf<FamilyInfo>()
                adapter.data.onEach { info ->
                    if (info.isOwn()) {
                        // The row is copied instead of changed in place, so adapter.data keeps the
                        // old object for the diff to compare against.
                        list.add(info.copy().apply {
                            number = readNumber
                        })
                    } else {
                        list.add(info)
                    }
                }
                val result: DiffUtil.DiffResult =
                    DiffUtil.calculateDiff(FamilyDiffCallback(adapter.data, list))
                adapter.setDiffNewData(result, list)
            }
        }

        // Runs after all observers are registered, so the first list and operation results are
        // handled.
        model.loadFamilyList()
    }

}
