/*
 * Lets the user invite a family member by account. Tapping the confirm button checks that the
 * account field is not blank and sends the trimmed text through the view model. The observed
 * result closes the screen with a success toast on code "200" and otherwise shows the returned
 * error.
 */
package com.renmevo.medicalkit.feature.family

import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import app.friend.StringResultViewModel

class FamilyAddActivity : BaseActivity() {

    companion object {
        private const val defaultIndex = 0
    }

    private val viewModel by viewModels<StringResultViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.activity_family_add
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_family_add_sure).setOnClickListener {
            val account =
                findViewById<EditText>(R.id.edt_family_add_account).text
            // The blank check runs on the untrimmed text, so a value that passes it still has at
            // least one non-space character after the trim below.
            if (account.isNullOrBlank()) {
                ToastUtils.showShort(R.string.family_account_empty)
                return@setOnClickListener
            }
            viewModel.sendInvitation(
                findViewById<EditText>(R.id.edt_family_add_account).text.toString().trim()
            )
        }

        // Registered once in initData, so each result from any tap reaches this single observer.
        viewModel.resultLiveData.observe(this) {
            if ("200" == it.code) {
                ToastUtils.showShort(R.string.family_invite_success)
                finish()
            } else {
                ToastUtils.showShort(it.error)
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.family_add)
    }

    override fun initListener() {}

}
