/*
 * Lets the user pick one kit, or none, and hands the choice back to the caller.
 * KitRepository.observeKitList fills the adapter with a placeholder entry followed by the
 * repository's kits. Tapping a row moves the selected marker from the previous row's checkbox to
 * the tapped one and remembers that kit. The confirm button returns the remembered kit as the
 * "key" extra with RESULT_OK and closes the screen.
 */
package com.renmevo.medicalkit.feature.plan

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.KitInfo
import app.diff.KitDiffCallback
import app.kit.data.KitRepository
import app.plan2.KitSimpleAdapter
import app.ui.decoration.SpaceItemDecoration
import com.blankj.utilcode.util.SizeUtils

class PlanKitChooseActivity : BaseActivity() {

    private val adapter = KitSimpleAdapter()

    /**
     * selectedKit and selectedView hold the single current choice; selectedView is the checkbox
     * whose selected state marks it.
     */
    private var selectedKit: KitInfo? = null
    private var selectedView: ImageView? = null

    override fun getLayoutId(): Int = R.layout.activity_plan_kit_choose

    override fun initData() {
        adapter.setOnItemClickListener { adapter, view, position ->
            val kitInfo = adapter.data[position] as KitInfo
            val checkBox = view.findViewById<ImageView>(R.id.iv_view_simple_kit_enable)
            // Tapping the row that is already chosen changes nothing; otherwise the previous
            // checkbox is cleared before the new one is set, so only one marker is switched on at
            // a time.
            if (selectedKit != kitInfo || selectedView != checkBox) {
                selectedView?.isSelected = false
                checkBox.isSelected = true
                selectedKit = kitInfo
                selectedView = checkBox
            }
        }

        findViewById<TextView>(R.id.tv_kit_choose_sure).setOnClickListener {
            // If no row was tapped, selectedKit is null and the extra carries null; picking the
            // leading row returns the placeholder KitInfo rather than null.
            setResult(RESULT_OK, Intent().putExtra("key", selectedKit))
            finish()
        }

        KitRepository.observeKitList(this) {
            if (it.code == "200" && it.data != null) {
                // The list is rebuilt on each emission, so the placeholder stays once at index 0
                // and the diff against the current items updates only rows that changed.
                val oldData = adapter.data

                val newData = arrayListOf<KitInfo>()
                // leading entry for choosing no kit
                newData.add(KitInfo("", "不需要药箱", "", 1, "", "", 0.0, 0.0, aly = 1))
                newData.addAll(it.data.content)

                adapter.setDiffNewData(DiffUtil.calculateDiff(KitDiffCallback(oldData, newData)), newData)
            }
        }

    }

    override fun initListener() {
        findViewById<RecyclerView>(R.id.rv_kit_choose_content).run {
            layoutManager = LinearLayoutManager(this@PlanKitChooseActivity, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(SpaceItemDecoration(LinearLayoutManager.VERTICAL, SizeUtils.dp2px(1f), false))
            adapter = this@PlanKitChooseActivity.adapter
        }

    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.plan_choose_kit_title)
    }


}
