/*
 * Shows the family invitation messages and lets the user accept or reject each one. The boolean
 * extra "key" decides which list is requested: the invitation list when true, the
 * invited-by-others list when false or absent. Each request is handed to observers built on the
 * shared FriendViewModel. The view model's `messages` data fills the adapter, and each successful
 * load also posts an update-read request. Tapping accept or reject calls `respond`. A "200" result
 * in `addResult` returns RESULT_OK to the caller and closes the screen.
 */
package com.renmevo.medicalkit.feature.family

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.MessageInfo
import app.friend.EmptyObserver
import app.friend.FriendMessageAdapter
import app.friend.FriendViewModel
import app.friend.MessagesObserver
import app.api.DeviceRepository
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.SubscribeListener
import app.ui.decoration.SpaceItemDecoration
import com.blankj.utilcode.util.SizeUtils

class FamilyMessageActivity : BaseActivity() {

    /**
     * Set only in initListener, from the launch intent, before the list request is chosen; it
     * stays false when the extra is missing.
     */
    private var isCreator = false

    /**
     * The click lambda reads `viewModel` only when a button is tapped, so it is declared after
     * this field without trouble; `position` indexes the adapter's current data list.
     */
    private val adapter: FriendMessageAdapter = FriendMessageAdapter().apply {
        addChildClickViewIds(R.id.tv_friend_message_accept, R.id.tv_friend_message_reject)
        // The lambda's `adapter` parameter shadows this field but refers to the same adapter whose
        // child views were clicked.
        setOnItemChildClickListener { adapter, view, position ->
            val messageInfo = adapter.data[position] as MessageInfo
            when (view.id) {
                // The accept button sends "1" and the reject button sends "99"; the outcome
                // arrives through `addResult` below.
                R.id.tv_friend_message_accept -> viewModel.respond(messageInfo.id, "1")
                R.id.tv_friend_message_reject -> viewModel.respond(messageInfo.id, "99")
            }
        }
    }

    val viewModel: FriendViewModel by viewModels()

    companion object {
        private const val DEFAULT_CODE: Int = 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_family_message
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.family_message)
        findViewById<RecyclerView>(R.id.rv_family_message_content).layoutManager = LinearLayoutManager(this,
            RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_family_message_content).adapter = adapter
        // Adds 1dp of vertical spacing between rows, converted to pixels for the current screen
        // density.
        findViewById<RecyclerView>(R.id.rv_family_message_content).addItemDecoration(SpaceItemDecoration(RecyclerView.VERTICAL, SizeUtils.dp2px(1.0f), false))
    }

    override fun initListener() {
        // Must run before the branch further down, which picks the list request from this value.
        isCreator = intent.getBooleanExtra("key", false)
        viewModel.progressStatus.observe(this, progressListener)
        viewModel.addResult.observe(this) {
            // Success is a string comparison on the response code; any other code only shows the
            // server's error text and keeps the screen open.
            if ("200" == it.code) {
                // The extra lets the caller know a response was made and that it may need to
                // refresh.
                setResult(Activity.RESULT_OK, Intent().putExtra("key", "key"))
                finish()
            } else {
                ToastUtils.showShort(it.error)
            }
        }
        viewModel.messages.observe(this) {
            if ("200" == it.code) {
                val resultData = ArrayList<MessageInfo>()
                val data = it.data
                // A null payload on a "200" response still calls setList with an empty list, which
                // clears any rows shown before.
                if (null != data) {
                    resultData.addAll(data)
                }
                adapter.setList(resultData)
                // Each successful list load sends an update-read request with an empty map body,
                // which GsonUtils serialises to "{}"; its result goes to an EmptyObserver, so
                // failures here are not shown.
                val readObserver = EmptyObserver()
                val client = DeviceRepository.getService()
                val map = HashMap<String, Any>()
                client.applySchedulers(client.service.updateRead(client.body(GsonUtils.toJson(map))))
                    .doOnSubscribe(SubscribeListener(readObserver))
                    .subscribe(LoginRedirectListener(readObserver), ErrorHandler(readObserver), CompleteRunnable(readObserver))
            } else {
                ToastUtils.showShort(it.error)
            }
        }
        // A single observer is shared by whichever of the two list requests runs below.
        val messagesObserver = MessagesObserver(viewModel)
        // The launch flag decides which of the two message lists is loaded
        if (isCreator) {
            val client = DeviceRepository.getService()
            val map = HashMap<String, Any>()
            client.applySchedulers(client.service.queryInvitationList(client.body(GsonUtils.toJson(map))))
                .doOnSubscribe(SubscribeListener(messagesObserver))
                .subscribe(LoginRedirectListener(messagesObserver), ErrorHandler(messagesObserver), CompleteRunnable(messagesObserver))
        } else {
            val client = DeviceRepository.getService()
            val map = HashMap<String, Any>()
            client.applySchedulers(client.service.queryBeInvitedList(client.body(GsonUtils.toJson(map))))
                .doOnSubscribe(SubscribeListener(messagesObserver))
                .subscribe(LoginRedirectListener(messagesObserver), ErrorHandler(messagesObserver), CompleteRunnable(messagesObserver))
        }
    }

}
