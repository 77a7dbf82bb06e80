/*
 * Shows the plans of one kit, whose id arrives as the "key" string extra. Each emission from
 * KitRepository.getPlanLiveData replaces the adapter contents through a DiffUtil diff. Tapping a
 * plan opens PlanInfoActivity with that plan, and the add button opens it with a null "key" extra.
 */
package com.renmevo.medicalkit.feature.plan

import android.content.Intent
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.PlanInfo
import app.diff.PlanDiffCallback
import app.kit.data.KitRepository
import app.plan2.PlanAdapter
import app.ui.decoration.SpaceItemDecoration
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils

class PlanListActivity : BaseActivity() {

    private val planAdapter = PlanAdapter()

    override fun getLayoutId(): Int = R.layout.activity_plan_list

    override fun initData() {
        planAdapter.setOnItemClickListener { adapter, _, position ->
            val plan = adapter.data[position] as PlanInfo
            LogUtils.d(plan)
            startActivity(Intent(this, PlanInfoActivity::class.java).putExtra("key", plan))
        }

        // A missing extra becomes an empty string, which is still passed to the repository as the
        // kit id.
        val kitId = intent.getStringExtra("key").orEmpty()
        KitRepository.getPlanLiveData(kitId).observe(this) {
            // Responses without code "200" or without data are ignored, leaving the previous list
            // shown.
            if (it.code == "200" && it.data != null) {
                val oldData = planAdapter.data
                val newData = arrayListOf<PlanInfo>()
                // Each emission replaces the whole list with its content instead of appending to
                // the current items.
                newData.addAll(it.data.content)
                planAdapter.setDiffNewData(
                    DiffUtil.calculateDiff(PlanDiffCallback(oldData, newData)),
                    newData
                )
            }
        }

        findViewById<TextView>(R.id.tv_plan_list_add).setOnClickListener {
            // The cast picks the putExtra(String, Parcelable) overload, since a bare null would
            // match several overloads.
            startActivity(Intent(this, PlanInfoActivity::class.java).putExtra("key", null as Parcelable?))
        }
    }

    override fun initListener() {
        findViewById<RecyclerView>(R.id.rv_plan_list_content).apply {
            layoutManager =
                LinearLayoutManager(this@PlanListActivity, LinearLayoutManager.VERTICAL, false)
            adapter = planAdapter
            addItemDecoration(
                SpaceItemDecoration(
                    LinearLayoutManager.VERTICAL,
                    SizeUtils.dp2px(1f),
                    false
                )
            )
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.plan_list_title)
    }
}
