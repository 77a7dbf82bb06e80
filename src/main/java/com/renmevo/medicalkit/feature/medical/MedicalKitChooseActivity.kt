/*
 * Lets the user pick one kit from a list and returns it to the calling screen. Kit lists arrive
 * through an observer on KitRepository, are diffed against the adapter's current data and then
 * applied to the list. A tap stores the kit in selectedKit and moves the highlight and check mark
 * onto the tapped row by keeping those two views. The confirm button sends selectedKit back under
 * "key" and finishes.
 */
package com.renmevo.medicalkit.feature.medical

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.network.bean.Result

import app.kit.KitAdapter
import app.kit.data.KitRepository
import app.diff.KitDiffCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.ui.decoration.SpaceItemDecoration

import java.util.ArrayList

import com.blankj.utilcode.util.SizeUtils

class MedicalKitChooseActivity : BaseActivity() {

//    必要数据
    private var selectedKit: KitInfo? = null
    /**
     * These are the views shown on the last tapped row, kept so the next tap can hide them again.
     */
    private var checkedIcon: View? = null
    private var selectedBackground: View? = null
    private val kitAdapter = KitAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_medical_kit_choose
    }

    override fun initListener() {
        kitAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val kitInfo = adapter.data[position] as KitInfo
                // Kotlin == uses equals, so tapping the kit already selected, or one equal to it,
                // changes nothing.
                if (selectedKit == kitInfo) {
                    return
                }
                selectedKit = kitInfo
                // The old row's marks are hidden before the new ones are shown; on the first tap
                // both are null and the ?. calls skip them.
                checkedIcon?.visibility = View.GONE
                selectedBackground?.visibility = View.GONE
                view.findViewById<View>(R.id.iv_kit_selected_background).run {
                    visibility = View.VISIBLE
                    selectedBackground = this
                }
                view.findViewById<View>(R.id.iv_kit_checked).run {
                    visibility = View.VISIBLE
                    checkedIcon = this
                }
            }
        })

        findViewById<TextView>(R.id.tv_kit_choose_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setResult(RESULT_OK, Intent().putExtra("key", selectedKit))
                finish()
            }
        })

        KitRepository.observeKitList(this, Observer<Result<ContentList<KitInfo>>> { listResult ->
            if ("200" == listResult.code && listResult.data != null) {
                val newList = ArrayList<KitInfo>()
                newList.addAll(listResult.data.content)
                // The diff runs against a fresh ArrayList, so the adapter is handed a new list
                // object rather than the repository's content list.
                val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(KitDiffCallback(kitAdapter.data, newList))
                kitAdapter.setDiffNewData(result, newList)
            }
        })
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rv_kit_choose_content).let {
            it.layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            it.adapter = kitAdapter
            // Items are stacked vertically with a 1 dp gap converted to pixels.
            it.addItemDecoration(SpaceItemDecoration(RecyclerView.VERTICAL, SizeUtils.dp2px(1.0f), false))
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.choose)
    }
}
