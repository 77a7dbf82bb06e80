/*
 * Home screen fragment that shows the user's kits as tabbed pages, a plan banner and local
 * weather. loadData sets up the observers. The repository kit list fills the pager and tabs or
 * shows the empty panel. The activity-scoped plan list fills the banner. A granted location
 * permission registers a HomeLocationListener with WeatherLocator and starts locating. onResume
 * uses nextRefreshTime to decide when to ask for a new location, and that listener moves the
 * deadline on success and then calls getWeather. onDestroyView takes this screen's callbacks off
 * the shared locator.
 */
package app.home.weather

import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.amap.api.services.weather.WeatherSearchQuery
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import app.kit.data.KitRepository
import app.main.dialog.MainViewModel
import app.home.kit.KitPagerAdapter
import app.ui.base.BaseFragment
import banner.BannerAdapter
import banner.PlanItem
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.PlanCurrentInfo
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import app.location.WeatherLocator
import com.renmevo.medicalkit.network.bean.Result
import privacy.dialog.PrivacyLinkDialog
import com.renmevo.medicalkit.widget.banner.SingleBannerLayoutManager
import com.google.android.material.tabs.TabLayoutMediator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * 首页Fragment
 */
class KitHomeFragment : BaseFragment(), View.OnClickListener {


    /**
     * This view model is scoped to the host activity, so its values survive when this fragment's
     * view is recreated.
     */
    private val viewModel: MainViewModel by activityViewModels()

    override fun getLayoutId(): Int {
        return 2131427414
    }

    /**
     * Deadline in elapsed-realtime milliseconds, written by onResume and by HomeLocationListener.
     * The starting value of zero makes the first onResume request a location.
     */
    var nextRefreshTime = 0L
    /**
     * 180,000 ms between location refreshes after a successful fix.
     */
    val weatherIntervalMs = 3 * 60 * 1000L
    /**
     * Short hold so that repeated resumes don't start another request while one is pending. If no
     * fix succeeds, a resume after this delay tries again.
     */
    private val retryDelayMs = 5 * 1000L

    // The mediator that binds the tabs now; the next kit list detaches it.
    private var tabMediator: TabLayoutMediator? = null

    /**
     * Built on first use, when the empty-state pay link is tapped.
     */
    private val linkDialog by lazy { PrivacyLinkDialog(context!!) }

    override fun onDestroyView() {
        super.onDestroyView()
        // The locator outlives this view: its callbacks to this screen go with the view; another screen's stay.
        if (WeatherLocator.locationCallback is HomeLocationListener) WeatherLocator.locationCallback = null
        if (WeatherLocator.weatherCallback is HomeWeatherListener) WeatherLocator.weatherCallback = null
    }

    override fun initListeners() {
        requireView().findViewById<View>(R.id.iv_fragment_home_medical_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fragment_home_empty_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fragment_home_empty_pay).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        val elapsedNow = SystemClock.elapsedRealtime()
        // Example: a first resume at 20,000 ms sets the deadline to 25,000 ms, and a resume at
        // 23,000 ms then does nothing.
        if (elapsedNow > nextRefreshTime) {
            nextRefreshTime = elapsedNow + retryDelayMs
            // This only signals the shared view model. Locating starts when locationPermission
            // emits true to the observer in loadData.
            viewModel.locationRefresh.value = true
        }
    }

    override fun onClick(v: View?) {
        when {
            // activity?.let skips the launch when the fragment is not attached.
            v?.id == R.id.iv_fragment_home_medical_add -> {
                activity?.let { it.startActivity(Intent(it, KitConnectActivity::class.java)) }
            }

            v?.id == R.id.tv_fragment_home_empty_add -> {
                activity?.let { it.startActivity(Intent(it, KitConnectActivity::class.java)) }
            }

            v?.id == R.id.tv_fragment_home_empty_pay -> {
                linkDialog.linkText = StringUtils.getString(2131755163)
                linkDialog.show()
            }
        }
    }

    override fun loadData() {
        // Tied to the view lifecycle, so updates stop at onDestroyView and are observed again for
        // the next view.
        KitRepository.observeKitList(viewLifecycleOwner, Observer { result ->
            if ("200" == result.code) {
                errorView?.visibility = View.GONE

                // Null data and an empty content list both show the empty panel and leave the
                // pager as it was.
                if (result.data != null && result.data!!.content.isNotEmpty()) {
                    val content = result.data!!.content

                    requireView().findViewById<View>(R.id.cl_fragment_home_empty).visibility = View.GONE
                    requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_medical).offscreenPageLimit = 1
                    // Swiping is turned off, so pages change only through the tabs.
                    requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_medical).isUserInputEnabled = false
                    val kits: MutableList<KitInfo> = mutableListOf()
                    // The adapter and TabTitleConfigurator get this same list, so tab titles line
                    // up with page positions.
                    kits.addAll(content)
                    requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_medical).adapter = KitPagerAdapter(kits, this@KitHomeFragment)
                    // The previous mediator is detached first, so the tab layout is bound to only
                    // one mediator at a time.
                    tabMediator?.detach()
                    // autoRefresh is false, so tabs are not rebuilt on adapter change
                    // notifications. Each new kit list builds a new adapter and mediator here
                    // instead.
                    tabMediator = TabLayoutMediator(
                        requireView().findViewById<TabLayout>(R.id.tl_fragment_home_medical),
                        requireView().findViewById<ViewPager2>(R.id.vp_fragment_home_medical),
                        false,
                        TabTitleConfigurator(kits)
                    ).apply { attach() }
                } else {
                    requireView().findViewById<View>(R.id.cl_fragment_home_empty).visibility = View.VISIBLE
                }
            } else {
                // Non-200 results show the error view, with ReconnectClickListener passed as its
                // retry handler.
                showError(result.error, ReconnectClickListener)
            }
        })

        viewModel.planList.observe(viewLifecycleOwner, Observer<Result<List<PlanCurrentInfo>?>> { result ->
            if ("200" == result.code) {
                val list = ArrayList<PlanItem>()
                val data = result.data
                // A null or empty plan list still produces one placeholder item, so the banner
                // always has content.
                if (data.isNullOrEmpty()) {
                    list.add(
                        PlanItem(
                            StringUtils.getString(2131755233),
                            "",
                            StringUtils.getString(R.string.is_not_set)
                        )
                    )
                } else {
                    data.forEach {
                        list.add(PlanItem(it))
                    }
                }
                // The layout manager and adapter are replaced on every emission.
                requireView().findViewById<RecyclerView>(R.id.rv_fragment_home_banner).let {
                    it.layoutManager = SingleBannerLayoutManager(activity)
                    it.adapter = BannerAdapter(list)
                }
            }
        })

        viewModel.locationPermission.observe(viewLifecycleOwner, Observer { granted ->
            if (granted) {
                // The listener is registered before startLocation, so results from this start
                // reach this screen.
                WeatherLocator.locationCallback = HomeLocationListener(this)
                WeatherLocator.locationClient.startLocation()
            } else {
                ToastUtils.showShort(2131755164)
            }
        })
    }

    /**
     * HomeLocationListener calls this with the located district. The live weather result goes to
     * the HomeWeatherListener registered here.
     */
    fun getWeather(district: String) {
        WeatherLocator.weatherCallback = HomeWeatherListener(this)
        WeatherLocator.weatherSearch.query = WeatherSearchQuery(district, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        WeatherLocator.weatherSearch.searchWeatherAsyn()
    }

    companion object {
        private const val REQUEST_NONE = 0
    }
}
