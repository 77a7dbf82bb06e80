/*
 * Lists pharmacies in a paged list that grows as the user scrolls. On start it asks for fine
 * location permission, and only when granted shows the loading dialog and starts the shared
 * location client with a PharmacyLocationListener bound to this activity. Pages arrive through
 * viewModel.pharmacyLiveData and are appended to the adapter's current items through a DiffUtil
 * diff. The load-more module asks for further pages with loadPharmacies(true), and tapping a row
 * opens PharmacyInfoActivity with that item as the "key" extra.
 */
package com.renmevo.medicalkit.feature.pharmacy

import android.Manifest
import android.content.Intent
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.PharmacyInfo
import app.diff.PharmacyDiffCallback
import app.location.WeatherLocator
import app.pharmacy.PharmacyAdapter
import app.pharmacy.PharmacyLocationListener
import app.pharmacy.PharmacyViewModel
import app.ui.decoration.SpaceItemDecoration
import com.blankj.utilcode.util.SizeUtils

class PharmacyListActivity : BaseActivity() {

    /**
     * Scoped to this activity by viewModels(), so it outlives configuration changes and its
     * LiveData is what the observer in initData reads.
     */
    val viewModel: PharmacyViewModel by viewModels()

    /**
     * Created on first access; when the list is scrolled to its end the module calls
     * loadPharmacies(true), and this is allowed even when the first page does not fill the screen.
     */
    private val adapter : PharmacyAdapter by lazy {
        PharmacyAdapter().apply {
            loadMoreModule.run {
                isEnableLoadMore = true
                isAutoLoadMore = true
                isEnableLoadMoreIfNotFullPage = true
                setOnLoadMoreListener {
                    viewModel.loadPharmacies(true)
                }
            }
            // Here adapter is the callback parameter, not the property; the item is cast to
            // PharmacyInfo and must be Parcelable or Serializable for this putExtra call to
            // compile.
            setOnItemClickListener {adapter, _, position ->
                startActivity(Intent(this@PharmacyListActivity, PharmacyInfoActivity::class.java).putExtra("key", adapter.data[position] as PharmacyInfo))
            }
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_pharmacy_list

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires; it is launched from initData.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // it is true only when the permission was granted; on denial nothing is requested and the
        // list stays empty apart from the toast.
        if (it) {
            loadingDialog.show()
            // The callback is set before startLocation so the location result reaches this screen;
            // assigning it replaces any callback set earlier on WeatherLocator.
            WeatherLocator.locationCallback = PharmacyLocationListener(this)
            WeatherLocator.locationClient.startLocation()
        } else {
            ToastUtils.showShort(R.string.location_permission_denied)
        }
    }

    override fun initData() {
        viewModel.pharmacyLiveData.observe(this) {
            // Every response, success or error, finishes the pending load-more, so the module can
            // fire again.
            adapter.loadMoreModule.loadMoreComplete()
            // An empty page means there is nothing further to load.
            if (it.code == "200" && it.data != null) {
                if (it.data.isEmpty()) {
                    adapter.loadMoreModule.loadMoreEnd()
                } else {
                    // The shown items are copied and the new page appended; for example, 10 shown
                    // plus 7 received gives 17 items, and since 7 is below 10 loading ends.
                    val oldData = adapter.data
                    val newData = arrayListOf<PharmacyInfo>()
                    newData.addAll(oldData)
                    newData.addAll(it.data)
                    adapter.setDiffNewData(
                        DiffUtil.calculateDiff(PharmacyDiffCallback(oldData, newData)),
                        newData
                    )
                    // a page shorter than 10 items is the last one
                    if (it.data.size < 10) {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            } else {
                ToastUtils.showShort(it.error)
            }
        }

        viewModel.progressStatus.observe(this, progressListener)

        // Loading starts only from the permission result, so this launch is what leads to the
        // first page.
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun initListener() {
        findViewById<RecyclerView>(R.id.cv_pharmacy_list_content).run {
            layoutManager = LinearLayoutManager(this@PharmacyListActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@PharmacyListActivity.adapter
            addItemDecoration(SpaceItemDecoration(LinearLayoutManager.VERTICAL, SizeUtils.dp2px(1f), false))
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.pharmacy_list_title)
    }
}
