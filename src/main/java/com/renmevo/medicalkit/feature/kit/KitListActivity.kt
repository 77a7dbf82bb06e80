/*
 * Lists the kits published by KitRepository and opens a kit's detail screen on tap, or the connect
 * screen from the save button. Each "200" update from the repository is diffed against the current
 * adapter data, so only changed rows are redrawn.
 */
package com.renmevo.medicalkit.feature.kit

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.decoration.SpaceItemDecoration
import app.diff.KitDiffCallback
import app.kit.info.KitInfoAdapter
import app.kit.data.KitRepository
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.blankj.utilcode.util.SizeUtils

class KitListActivity : BaseActivity() {

    private val adapter = KitInfoAdapter().apply {
        setOnItemClickListener { adapter, _, position ->
            val info = adapter.data[position] as KitInfo
            // The id goes under "key", the extra KitInfoActivity reads to pick the kit.
            startActivity(
                Intent(this@KitListActivity, KitInfoActivity::class.java)
                    .putExtra("key", info.id)
            )
        }
    }

    override fun getLayoutId() = R.layout.feature_activity_kit_list

    override fun initListener() {
        findViewById<RecyclerView>(R.id.rv_kit_list_content).run {
            layoutManager = LinearLayoutManager(this@KitListActivity, RecyclerView.VERTICAL, false)
            adapter = this@KitListActivity.adapter
            // dp2px converts 1 dp to pixels for the screen density, for example 3 px at density
            // 3.0.
            addItemDecoration(SpaceItemDecoration(LinearLayoutManager.VERTICAL, SizeUtils.dp2px(1.0f), false))
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_kit_list_save).setOnClickListener {
            startActivity(Intent(this, KitConnectActivity::class.java))
        }
        KitRepository.observeKitList(this) {
            if (it.code == "200") {
                it.data?.run {
                    // A fresh copy keeps the old adapter data and the new list as separate objects
                    // while KitDiffCallback compares them. Non-"200" responses and null data leave
                    // the list unchanged.
                    val newList = arrayListOf<KitInfo>().apply { addAll(content) }
                    val diff = DiffUtil.calculateDiff(KitDiffCallback(adapter.data, newList))
                    adapter.setDiffNewData(diff, newList)
                }
            }
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.common_kit_list)
    }
}
