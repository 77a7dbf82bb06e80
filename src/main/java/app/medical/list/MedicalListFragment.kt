/*
 * Shows one paged list of medical items, filtered by the id and type arguments, and feeds it from
 * MedicalListViewModel. Each result posted to resultLiveData is either merged into the adapter or
 * turned into a load-more failure with a retry view. Scrolling near the end asks for the next
 * page. Tapping an item's purchase QR icon publishes that item to the activity-scoped
 * MainViewModel.
 */
package app.medical.list

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diff.MedicalDiffCallback
import app.main.dialog.MainViewModel
import app.kit.data.KitRepository
import app.ui.base.BaseFragment
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.MedicalInfo

class MedicalListFragment : BaseFragment() {

    /**
     * Load-more fires automatically, even when the first page does not fill the screen, and
     * requests the page after the last one loaded.
     */
    private val medicalAdapter = MedicalInfoAdapter().apply {
        loadMoreModule.isEnableLoadMore = true
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = true
        loadMoreModule.setOnLoadMoreListener {
            listViewModel.requestPage(true)
        }
    }

    /**
     * Not private, because RefreshClickListener calls requestPage through it.
     */
    val listViewModel by viewModels<MedicalListViewModel>()
    private val infoViewModel by activityViewModels<MainViewModel>()

    override fun getLayoutId() = R.layout.main_sub_medical_list

    override fun loadData() {
        listViewModel.requestPage(false)
    }

    override fun initListeners() {
        with(requireView()) {
            findViewById<RecyclerView>(R.id.rv_fragment_medical).layoutManager =
                LinearLayoutManager(this@MedicalListFragment.context)
            findViewById<RecyclerView>(R.id.rv_fragment_medical).adapter = medicalAdapter
            medicalAdapter.setEmptyView(R.layout.layout_empty_data)
        }
        with(listViewModel) {
            // requestPage reads these values, so they must be set before a request is made.
            consumerId = arguments?.getString("id")
            staleDatedType = arguments?.getString("type")
            resultLiveData.observe(viewLifecycleOwner, Observer { res ->
                if ("200" == res.code) {
                    res.data?.let { pageData ->
                        val oldList = medicalAdapter.data
                        // A first page replaces the list, and any later page is appended to the
                        // current items: 10 shown plus 10 new gives 20.
                        val newList = arrayListOf<MedicalInfo>().apply {
                            if (!pageData.first) addAll(oldList)
                            addAll(pageData.content)
                        }
                        val result =
                            DiffUtil.calculateDiff(MedicalDiffCallback(oldList, newList))
                        medicalAdapter.setDiffNewData(result, newList)
                        // The last page ends load-more, and any other page lets it fire again.
                        if (pageData.last) medicalAdapter.loadMoreModule.loadMoreEnd(false)
                        else medicalAdapter.loadMoreModule.loadMoreComplete()
                    }
                } else {
                    // A refused page stops load-more until the user taps to retry.
                    medicalAdapter.loadMoreModule.loadMoreFail()
                    showError(res.error, RefreshClickListener(this@MedicalListFragment))
                }
            })
        }
        KitRepository.bindFlag.observe(viewLifecycleOwner) {
            // reload right away only while the fragment is resumed
            if (isResumed) listViewModel.requestPage(false)
            else hasLoaded = false
        }
        medicalAdapter.addChildClickViewIds(R.id.iv_medical_info_purchase_qr)
        medicalAdapter.setOnItemChildClickListener { adapter, _, position ->
            val medicalInfo = adapter.data[position] as MedicalInfo
            // This view model is shared with the activity, so anything there observing
            // selectedMedical sees the tapped item.
            infoViewModel.selectedMedical.value = medicalInfo
        }
    }
}
