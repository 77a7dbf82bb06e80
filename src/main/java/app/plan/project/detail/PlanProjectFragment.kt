/*
 * Shows one plan's projects as dated sections with paging, and lets the matching user change a
 * project's state through a bottom menu. The plan comes from the arguments, and its id is handed
 * to the view model. Page results arrive through projectsLiveData, where they are flattened into
 * header and detail rows and diffed into the adapter. A button click records the row in
 * selectedItem and opens the dialog. The dialog's choice calls changeState, and the stateLiveData
 * observer patches that row and clears the selection.
 */
package app.plan.project.detail

import android.content.DialogInterface
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.diff.PlanProjectDiffCallback
import app.kit.data.KitRepository
import app.ui.base.BaseFragment
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.data.model.PlanProjectInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import privacy.dialog.BottomMenuDialog
import java.text.SimpleDateFormat
import java.util.Locale

class PlanProjectFragment : BaseFragment() {

    private var planInfo: PlanInfo? = null
    private val viewModel by viewModels<PlanProjectViewModel>()
    /**
     * Built on first use with the consumer id from the arguments. Automatic load-more asks the
     * view model for the next page as the list nears its end.
     */
    private val adapter by lazy {
        PlanProjectAdapter(arguments?.getString("id"))
            .apply {
                loadMoreModule.let {
                    it.isEnableLoadMore = true
                    it.isAutoLoadMore = true
                    it.enableLoadMoreEndClick = true
                    it.setOnLoadMoreListener { viewModel.loadProjects(loadMore = true) }
                }
                addChildClickViewIds(R.id.btn_item_fragment_project_content)
                // The clicked row is kept with its position so the state observer can find the
                // same entry object after the dialog answers.
                setOnItemChildClickListener { adapter, view, position ->
                    selectedItem = Pair(position, adapter.data[position] as PlanProjectInfo)
                    confirmDialog?.show()
                }
            }
    }
    private var selectedItem: Pair<Int, PlanProjectInfo>? = null
    private val confirmDialog by lazy {
        // Stays null when the fragment has no activity; a click then opens nothing and no state
        // change is sent.
        activity?.let {
            BottomMenuDialog(it)
                .apply {
                    configure(
                        titleRes = R.string.alert_change_project_state_title,
                        oneTextRes = R.string.alert_time_project_completed,
                        twoTextRes = R.string.alert_time_project_shut_down,
                        clickListener = DialogInterface.OnClickListener { _, which ->
                            // 按钮1设为完成(2)，按钮2设为关闭(1)
                            when (which) {
                                1 -> selectedItem?.apply {
                                    viewModel.changeState(second.details?.id, 2)
                                }
                                2 -> selectedItem?.apply {
                                    viewModel.changeState(second.details?.id, 1)
                                }
                            }
                        }
                    )
                }
        }
    }

    /**
     * Turns the current time into a date string that the state observer compares with each entry's
     * date.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    override fun getLayoutId() = R.layout.fragment_project

    override fun initData() {
        // Reads the plan that PlanPagerAdapter stored under this key. Without it no page is loaded
        // and no observer is registered.
        planInfo = arguments?.getParcelable("extra")
        requireView().findViewById<RecyclerView>(R.id.rv_fragment_project_content).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@PlanProjectFragment.adapter
        }
        adapter.setEmptyView(R.layout.empty_data)
    }

    override fun loadData() {
        // Loading without load-more resets the view model to page 1.
        planInfo?.apply { viewModel.loadProjects(loadMore = false) }
    }

    override fun initListeners() {
        planInfo?.apply {
            id?.apply {
                viewModel.run {
                    // loadProjects sends consumerProjectId with every request, so it has to be set
                    // before the first load.
                    consumerProjectId = this@apply
                    projectsLiveData.observe(viewLifecycleOwner) {
                        // Completing the load-more state first releases the footer even when the
                        // response failed, so the next scroll retries the page the view model
                        // rolled back to.
                        adapter.loadMoreModule.loadMoreComplete()
                        val data = it.data
                        if ("200" == it.code && data != null) {
                            if (data.isEmpty()) {
                                adapter.loadMoreModule.loadMoreEnd()
                            } else {
                                val oldList = adapter.data
                                // Each day becomes a header entry with null details, followed by
                                // one entry per detail, all appended after the rows already shown;
                                // page one (pageNumber has moved on to 2) replaces them instead.
                                // Example: 3 rows plus a page of two days with 2 and 1 details
                                // gives 3 + 3 + 2 = 8 rows.
                                val newList = ArrayList<PlanProjectInfo>(if (pageNumber == 2) emptyList() else oldList)
                                    .apply {
                                        data.forEach {
                                            val date = it.date
                                            add(PlanProjectInfo(date, null))
                                            it.list?.apply {
                                                forEach { add(PlanProjectInfo(date, it)) }
                                            }
                                        }
                                    }
                                // Diffing the rows on screen against the rebuilt list lets the
                                // adapter update only the rows that changed.
                                PlanProjectDiffCallback(oldList, newList)
                                    .let { DiffUtil.calculateDiff(it) }
                                    .apply { adapter.setDiffNewData(this, newList) }
                                // A page with fewer than 10 days counts as the last one. The count
                                // is of days, not rows, so 9 days holding 30 details still ends
                                // paging.
                                if (data.size < 10)
                                    adapter.loadMoreModule.loadMoreEnd()
                            }
                        }
                    }
                    stateLiveData.observe(viewLifecycleOwner) {
                        if ("200" == it.first.code) {
                            // Only the entry that is the same object as the selected one is
                            // replaced, by a copy carrying the state the view model sent. If the
                            // rows were replaced since the click, nothing matches and the same
                            // rows are reapplied.
                            selectedItem?.apply {
                                val oldList = adapter.data
                                val newList = ArrayList<PlanProjectInfo>()
                                oldList.forEach { entry ->
                                    if (entry === second)
                                        newList.add(entry.copy(details = entry.details?.copy(state = it.second)))
                                    else
                                        newList.add(entry)
                                    // Every row dated today triggers notifyConnected, headers
                                    // included, so a day with two details notifies three times.
                                    if (entry.date == TimeUtils.millis2String(System.currentTimeMillis(), dateFormat)) {
                                        KitRepository.notifyConnected()
                                    }
                                }
                                PlanProjectDiffCallback(
                                    oldList,
                                    newList
                                )
                                    .let { DiffUtil.calculateDiff(it) }
                                    .apply { adapter.setDiffNewData(this, newList) }
                            }
                        } else {
                            // Any non-200 result shows its error text and leaves the rows as they
                            // were.
                            ToastUtils.showShort(it.first.error)
                        }
                        // Cleared on success and failure alike, so the next click starts a fresh
                        // selection.
                        selectedItem = null
                    }
                }
            }
        }
        // Fills in the kit name and its display state from the plan's consumerMac when it is
        // present.
        planInfo?.consumerMac?.apply {
            requireView().findViewById<TextView>(R.id.tv_fragment_project_kit).text = name
            requireView().findViewById<TextView>(R.id.tv_fragment_project_kit_state).text = getShowState()
        }
    }

    companion object {

        const val ZERO_INDEX = 0
    }
}
