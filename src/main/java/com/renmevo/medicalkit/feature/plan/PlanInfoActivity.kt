/*
 * Screen for creating a new plan, or for editing one passed in as the "key" intent extra, made of
 * a form header and a list of time strings below it. A non-null planInfo puts the screen into edit
 * mode: it shows the delete button, fills the header from the plan, and refuses changes to the
 * dates, the long-term toggle and the time list. Time edits go through the lazily built time
 * picker, which builds a fresh list and hands it to refreshTimeList for a diffed update. Saving
 * validates the header fields and calls DeviceRepository.addPlan or changePlan with the view
 * model's result listener. The view model's live data then decides whether to refresh the plan
 * lists and close.
 */
package com.renmevo.medicalkit.feature.plan

import android.content.Intent
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DeviceRepository
import app.kit.data.KitRepository
import app.diff.StringDiffCallback
import app.plan2.PlanStringAdapter
import app.plan2.PlanViewModel
import app.location.BlankInputFilter
import calendar.dialog.CalendarDialog
import privacy.dialog.ChoiceDialog
import app.ui.decoration.SpaceItemDecoration
import callback.TextActionListener
import callback.TimeEditDialog
import app.util.getString
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.widget.calendar.CalendarView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Every click from the header views and the bottom buttons goes to onClick, which tells them apart
 * by the view they come from.
 */
class PlanInfoActivity: BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
            return R.layout.activity_plan_info
        }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * 是否是编辑
     */
    private var planInfo: PlanInfo? = null

    /**
     * Id of the chosen kit. It starts empty, is set from the kit picker result or from the loaded
     * plan's consumerMac, and is sent unchanged with both add and change requests.
     */
    private var macId: String? = ""

    private val viewModel by lazy {
        PlanViewModel()
    }

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. A result with no data, or no "key" KitInfo, leaves the label
     * and macId as they were.
     */
    private val kitChooseLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                it.data?.run {
                    val kitInfo = getParcelableExtra<KitInfo>("key")
                    if (kitInfo != null) {
                        adapter.headerLayout?.also { view ->
                            view.findViewById<TextView>(R.id.tv_plan_info_kit).text = kitInfo.name
                        }
                        macId = kitInfo.id
                    }
                }
            }//end ActivityResultCallback

    /**
     * Built on first access, which also inflates the form header and wires its clickable parts to
     * onClick, so any code that reads headerLayout creates the adapter too. The header is inflated
     * against the RecyclerView without attaching, so it gets that parent's layout params.
     */
    private val adapter: PlanStringAdapter by lazy {
        val adapter = PlanStringAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.rv_plan_info_time)
        val top = layoutInflater.inflate(R.layout.item_plan_top, recyclerView, false)
        top.findViewById<ConstraintLayout>(R.id.cl_plan_info_kit).setOnClickListener(this)
        top.findViewById<ImageView>(R.id.iv_plan_info_warning).setOnClickListener(this)
        top.findViewById<ImageView>(R.id.iv_plan_info_date_state).setOnClickListener(this)
        top.findViewById<ConstraintLayout>(R.id.cl_plan_info_date_start).setOnClickListener(this)
        top.findViewById<ConstraintLayout>(R.id.cl_plan_info_date_end).setOnClickListener(this)
        val etName = top.findViewById<EditText>(R.id.edt_plan_info_name)
        etName.filters = arrayOf(BlankInputFilter)
        adapter.addHeaderView(top)
        // Tapping a time row opens the picker in replace mode and remembers the row's position, so
        // onItemSelected and onItemDeleted know which entry to touch. In edit mode the list is
        // locked.
        adapter.setOnItemClickListener { _, _, position ->
             if (planInfo != null) {
                 ToastUtils.showShort(R.string.should_not_be_revised)
             } else {

                 editingTime = true
                 editingIndex = position
                 timePickerLazy.value.show()
             }
        }
        adapter
    }

    /**
     * -1 means no row is being edited. It is out of range for every list, so the replace and
     * delete paths leave the list untouched.
     */
    private var editingIndex = -1

    /**
     * True when the picker was opened from a row (replace or delete), false when it was opened
     * from the add-time button (append).
     */
    private var editingTime = false

    override fun initListener() {
        // Edit mode starts only when the intent carries a PlanInfo under "key". Without it every
        // field stays empty and the screen creates a new plan.
        intent.getParcelableExtra<PlanInfo>("key")?.also { info ->
            findViewById<TextView>(R.id.tv_plan_info_delete).visibility = View.VISIBLE
            planInfo = info
            val kitInfo = info.consumerMac
            macId = kitInfo?.id ?: ""
            adapter.headerLayout?.also { top ->
                top.findViewById<TextView>(R.id.tv_plan_info_kit).text = kitInfo?.name ?: ""
                top.findViewById<EditText>(R.id.edt_plan_info_name).setText(info.name)
                top.findViewById<ImageView>(R.id.iv_plan_info_warning).isSelected =
                        info.macBuzzing == 1
                top.findViewById<TextView>(R.id.tv_plan_info_date_start).text = info.beginTime
                top.findViewById<TextView>(R.id.tv_plan_info_date_end).text = info.overTime
                top.findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected =
                        info.longTime == 1
            }
            // The plan's times are appended after whatever the adapter already holds. The result
            // goes through refreshTimeList so the count label in the header updates too.
            val dataList = info.list
            val newData = ArrayList<String>().also {
                it.addAll(adapter.data)
                it.addAll(dataList)
            }
            refreshTimeList(newData)
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_plan_info_save).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_plan_info_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_plan_list_add_time).setOnClickListener(this)
        viewModel.run {
            // A "200" code means success: refresh the plan lists and close. Any other code shows the
            // server error and keeps the screen open.
            resultLiveData.observe(this@PlanInfoActivity, {
                if ("200" == it.code) {
                    KitRepository.refreshPlanLists()
                    KitRepository.notifyConnected()
                    ToastUtils.showShort(R.string.save_successfully)
                    finish()
                } else {
                    ToastUtils.showShort(it.error)
                }
            })
            // Deleting uses the same code check as saving, but closes without a success toast.
            deleteResultLiveData.observe(this@PlanInfoActivity, {
                if ("200" == it.code) {
                    KitRepository.refreshPlanLists()
                    KitRepository.notifyConnected()
                    finish()
                } else {
                    ToastUtils.showShort(it.error)
                }
            })
        }
        viewModel.progressStatus.observe(this, progressListener)//end progressStatus
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.anti_wander_plan)
        // The format string is filled with the two marker strings and rendered with Html.fromHtml,
        // so the markup they supply takes effect in the label.
        findViewById<TextView>(R.id.tv_plan_list_add_time).text =
                Html.fromHtml(getString(R.string.taking_times,
                R.string.font_color_start.getString(),
                R.string.font_color_end.getString()))
        findViewById<RecyclerView>(R.id.rv_plan_info_time).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PlanInfoActivity.adapter
        }
        findViewById<RecyclerView>(R.id.rv_plan_info_time)
                .addItemDecoration(SpaceItemDecoration(RecyclerView.VERTICAL, SizeUtils.dp2px(1F), false))
        // Shows the starting count of times. refreshTimeList keeps this label in sync afterwards.
        adapter.headerLayout?.also { view ->
            view.findViewById<TextView>(R.id.tv_plan_info_time).text =
                    R.string.has_taken_once.getString(adapter.data.size)
        }
    }

    private val timePickerLazy = lazy {
        TimeEditDialog(this).apply {
            setTextActionListener(object: TextActionListener {
                override fun onItemSelected(time: String) {
                    if (editingTime) {
                        val position = editingIndex
                        // A copy is built instead of changing adapter.data in place, because
                        // refreshTimeList diffs the adapter's current list against the new one and
                        // would see no change if both were the same list. Example:
                        // ["08:00","12:00"] with editingIndex 1 and picked "13:00" gives
                        // ["08:00","13:00"].
                        val newList = ArrayList<String>().apply {
                            addAll(adapter.data)
                        }
                        val size = newList.size
                        // An index out of range, including -1, leaves the copy unchanged, and the
                        // copy is still passed on.
                        if (position in 0 until size) {
                            newList.removeAt(position)
                            newList.add(position, time)
                        }
                        refreshTimeList(newList)
                    } else {
                        // Add mode always appends, so a time equal to one already in the list is
                        // kept as a second entry.
                        val newList = ArrayList<String>().apply {
                            addAll(adapter.data)
                            add(time)
                        }
                        refreshTimeList(newList)
                    }
                }

                override fun onDismissed() {

                }

                // In edit mode, the delete button drops the entry at editingIndex. An index outside
                // the list removes nothing.
                override fun onItemDeleted(time: String) {
                    // When the picker was opened for adding, delete does nothing.
                    if (editingTime) {
                        val position = editingIndex
                        val newList = ArrayList<String>()
                        adapter.data.forEachIndexed { i, t ->
                            if (i != position) {
                                newList.add(t)
                            }
                        }
                        refreshTimeList(newList)
                    }
                }
            })
        }
    }

    /**
     * One pattern both writes the dates picked in the calendar and parses them back in save, so
     * the comparison there reads the same format it produced.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * One calendar dialog serves both date fields. onClick swaps its userListener before each show
     * to choose which field receives the date.
     */
    private val calendarDialogLazy = lazy {
        CalendarDialog(this)
    }

    private val deleteDialogLazy = lazy {
        val dialog = ChoiceDialog(this)
        dialog.setContent(R.string.alert, R.mipmap.ic_tips, R.string.whether_delete_plan)
        dialog.setCancel(R.string.cancel, null)
        // The lambda's own dialog parameter shadows the local one. The outcome arrives through
        // deleteResultLiveData, observed in initData.
        dialog.setSure(R.string.sure) { dialog, which ->
            val id = planInfo?.id
            viewModel.deletePlan(id)
            dialog.dismiss()
        }//end setSure
        dialog
    }

    /**
     * 保存计划
     */
    private fun save() {
        // New-plan path. Each check shows a toast and returns at the first failure, so only one
        // message appears per tap.
        if (planInfo == null) {
            if (findViewById<EditText>(R.id.edt_plan_info_name).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_input_name)
                return
            }
            // Length is counted after trimming: a 13-character name is refused, a 12-character one
            // passes, and spaces around it don't count.
            if (findViewById<EditText>(R.id.edt_plan_info_name).text.trim().length> 12) {
                ToastUtils.showShort(R.string.name_length_limit)
                return
            }
            if (findViewById<TextView>(R.id.tv_plan_info_date_start).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_choose_start_time)
                return
            }
            // The range check runs only for plans with an end date. Both dates are parsed with
            // dateFormat into millis, and equal start and end dates pass.
            if (!findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected) {
                if (findViewById<TextView>(R.id.tv_plan_info_date_end).text.isNullOrBlank()) {
                    ToastUtils.showShort(R.string.please_choose_end_time)
                    return
                }
                val startDate = TimeUtils.string2Millis(findViewById<TextView>(R.id.tv_plan_info_date_start).text.toString()
                        .trim(), dateFormat)
                val endDate = TimeUtils.string2Millis(findViewById<TextView>(R.id.tv_plan_info_date_end).text.toString()
                        .trim(), dateFormat)
                if (startDate > endDate) {
                    ToastUtils.showShort(R.string.start_time_should_not_late_end_time)
                    return
                }
            }
            if (adapter.data.isEmpty()) {
                ToastUtils.showShort(R.string.please_choose_once_time)
                return
            }
            //添加
            val name = findViewById<EditText>(R.id.edt_plan_info_name).text.toString().trim()
            // fall encodes the warning toggle as 1 when selected and 2 otherwise.
            val fall = if (findViewById<ImageView>(R.id.iv_plan_info_warning).isSelected) {
                1
            } else {
                2
            }
            val startTime = findViewById<TextView>(R.id.tv_plan_info_date_start).text.toString()
                    .trim()
            // A long-term plan sends no end date at all, and longTime carries the same toggle as a
            // boolean.
            val endTime = if (findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected) {
                null
            } else {
                findViewById<TextView>(R.id.tv_plan_info_date_end).text.toString()
                        .trim()
            }
            val longTime = findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected
            val takeList = adapter.data
            DeviceRepository.addPlan(
                    macId = macId,
                    name = name,
                    fall = fall,
                    start = startTime,
                    end = endTime,
                    takeList = takeList,
                    longTime = longTime,
                    resultListener = viewModel.resultListener)
        } else {
            //修改
            if (findViewById<EditText>(R.id.edt_plan_info_name).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_input_name)
                return
            }
            if (findViewById<EditText>(R.id.edt_plan_info_name).text.trim().length> 12) {
                ToastUtils.showShort(R.string.name_length_limit)
                return
            }
            if (findViewById<TextView>(R.id.tv_plan_info_date_start).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_choose_start_time)
                return
            }
            // As on the add path, the end date is required only when the plan is not long-term;
            // its text is sent as is.
            if (!findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected && findViewById<TextView>(R.id.tv_plan_info_date_end).text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.please_choose_end_time)
                return
            }
            if (adapter.data.isEmpty()) {
                ToastUtils.showShort(R.string.please_choose_once_time)
                return
            }
            // Unlike the add path, there is no start-before-end check. In edit mode onClick blocks
            // the date pickers and the long-term toggle, so those values are the ones loaded from
            // the plan.
            val id = planInfo?.id
            DeviceRepository.changePlan(
                    id = id,
                    macId = macId,
                    name = findViewById<EditText>(R.id.edt_plan_info_name).text.toString().trim(),
                    fall = if (findViewById<ImageView>(R.id.iv_plan_info_warning).isSelected) 1 else 2,
                    start = findViewById<TextView>(R.id.tv_plan_info_date_start).text.toString().trim(),
                    end = findViewById<TextView>(R.id.tv_plan_info_date_end).text.toString().trim(),
                    takeList = adapter.data,
                    longTime = findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected,
                    resultListener = viewModel.resultListener)
        }
    }

    /**
     * 刷新时间列表
     */
    fun refreshTimeList(newData: MutableList<String>) {
        // DiffUtil compares the adapter's current list with newData, and setDiffNewData installs
        // newData and dispatches only the changed rows. newData must be a separate list for the
        // diff to find changes.
        val diffResult = DiffUtil.calculateDiff(StringDiffCallback(adapter.data, newData))
        adapter.setDiffNewData(diffResult, newData)
        // Runs after the swap, so the count shows the new size, for example 3 after one time is
        // appended to two.
        adapter.headerLayout?.also { view ->
            view.findViewById<TextView>(R.id.tv_plan_info_time).text =
                    R.string.has_taken_once.getString(adapter.data.size)
        }
    }

    override fun onClick(v: View) {
        // Each branch compares v with a view looked up by id. The first match runs, and a view
        // that matches nothing does nothing.
        when (v) {
            // The warning toggle stays editable in both modes.
            findViewById<ImageView>(R.id.iv_plan_info_warning) -> {
                findViewById<ImageView>(R.id.iv_plan_info_warning).also {
                    it.isSelected = !it.isSelected
                }
            }
            findViewById<ImageView>(R.id.iv_plan_info_date_state) -> {
                if (planInfo != null) {
                    ToastUtils.showShort(R.string.should_not_be_revised)
                    return
                }
                findViewById<ImageView>(R.id.iv_plan_info_date_state).also {
                    it.isSelected = !it.isSelected
                }
                // INVISIBLE rather than GONE keeps the end-date field's space, so the layout
                // doesn't shift when the toggle changes.
                findViewById<TextView>(R.id.tv_plan_info_date_end).visibility =
                        if (findViewById<ImageView>(R.id.iv_plan_info_date_state).isSelected) {
                            View.INVISIBLE
                        } else {
                            View.VISIBLE
                        }
            }
            // Choosing a kit is allowed in edit mode too. The result lands in kitChooseLauncher.
            findViewById<ConstraintLayout>(R.id.cl_plan_info_kit) -> {
                kitChooseLauncher.launch(Intent(this, PlanKitChooseActivity::class.java))
            }
            findViewById<ConstraintLayout>(R.id.cl_plan_info_date_start) -> {
                if (planInfo != null) {
                    ToastUtils.showShort(R.string.should_not_be_revised)
                    return
                }
                calendarDialogLazy.value.apply {
                    // Replacing userListener on the shared dialog sends this tap's selection to
                    // the start field. A null Calendar leaves the text as it is.
                    userListener = object : CalendarView.OnCalendarSelectListener {
                        override fun onCalendarSelect(calendar: Calendar?) {
                            calendar?.also {
                                this@PlanInfoActivity.findViewById<TextView>(R.id.tv_plan_info_date_start)
                                        .also { view ->
                                            view.text = TimeUtils.millis2String(
                                                    calendar.timeInMillis, dateFormat)
                                        }
                            }
                        }
                    }
                    show()
                }
            }
            findViewById<ConstraintLayout>(R.id.cl_plan_info_date_end) -> {
                if (planInfo != null) {
                    ToastUtils.showShort(R.string.should_not_be_revised)
                    return
                }
                calendarDialogLazy.value.apply {
                    // Same as the start field, but writes to the end field.
                    userListener = object : CalendarView.OnCalendarSelectListener {
                        override fun onCalendarSelect(calendar: Calendar?) {
                            calendar?.also {
                                this@PlanInfoActivity.findViewById<TextView>(R.id.tv_plan_info_date_end).also { view ->
                                    view.text = TimeUtils.millis2String(calendar.timeInMillis, dateFormat)
                                }
                            }
                        }

                    }
                    show()
                }
            }
            findViewById<TextView>(R.id.tv_plan_list_add_time) -> {
                //添加吃药时间
                if (planInfo != null) {
                    ToastUtils.showShort(R.string.should_not_be_revised)
                    return
                }
                // Resets to add mode so that a row index left over from an earlier replace can't
                // be reused.
                editingTime = false
                editingIndex = -1
                timePickerLazy.value.show()
            }
            findViewById<TextView>(R.id.tv_plan_info_save) -> {
                save()
            }
            findViewById<TextView>(R.id.tv_plan_info_delete) -> {
                // The dialog is built on first use and reused on later taps.
                deleteDialogLazy.value.show()
            }
        }
    }

}
