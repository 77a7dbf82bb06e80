/*
 * Shows the user centre: a three-column grid of menu entries, the signed-in user's name and
 * avatar, and the dialogs for clearing the cache and updating the app. A menu tap either opens
 * another activity or, for cache and update, reuses one ChoiceDialog whose content and buttons are
 * set again before every show. An update check goes through VersionViewModel. Its result observer
 * chooses between an upgrade prompt and a notice that the app is already up to date. Accepting the
 * prompt starts VersionUpdateClickListener, which hands this fragment to DownloadListener so that
 * it can drive progressDialog.
 */
package app.feature.me

import android.content.Intent
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import app.kit.dialog.ProgressDialog
import app.ui.base.BaseFragment
import app.user.session.UserSession
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.about.AboutUsActivity
import com.renmevo.medicalkit.feature.family.FamilyListActivity
import com.renmevo.medicalkit.feature.feedback.FeedbackActivity
import com.renmevo.medicalkit.feature.helper.HelperActivity
import com.renmevo.medicalkit.feature.kit.KitListActivity
import app.main.dialog.MainViewModel
import com.renmevo.medicalkit.feature.pharmacy.PharmacyListActivity
import com.renmevo.medicalkit.feature.privacy.PrivacyActivity
import com.renmevo.medicalkit.feature.setting.SettingActivity
import android.widget.ImageView
import privacy.dialog.ChoiceDialog

/**
 * 用户中心
 *
 */
class MeFragment : BaseFragment() {

    private val meViewModel: VersionViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Created on first use and shared by the cache and version flows; because of context!!, the
     * first access must happen while the fragment is attached.
     */
    private val alertDialog: ChoiceDialog by lazy { ChoiceDialog(context!!) }

    private val menuAdapter: InfoTypeAdapter = InfoTypeAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun initViews() {
        // 设置 RecyclerView
        requireView().findViewById<RecyclerView>(R.id.cv_fragment_me_content).layoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.cv_fragment_me_content).adapter = menuAdapter
        requireView().findViewById<RecyclerView>(R.id.cv_fragment_me_content).addItemDecoration(SpacingDecoration(3))

        // 绑定用户信息
        UserSession.userLiveData.observe(this, Observer {
            userInfo ->
            view?.findViewById<TextView>(R.id.tv_fragment_me_account_name)?.text = userInfo?.platUser?.name
            Glide.with(this).load(userInfo?.platUser?.headPortrait ?: userInfo?.platUser?.wechatImg)
                .circleCrop().placeholder(R.drawable.avatar).into(requireView().findViewById<ImageView>(R.id.iv_fragment_me_avatar))
        })
    }

    override fun onResume() {
        super.onResume()
        // Every time this page resumes, it switches off the activity-wide refresh flag shared
        // through MainViewModel.
        mainViewModel.refreshEnabled.value = false
    }

    override fun initListeners() {
        // 绑定列表项点击事件
        menuAdapter.setOnItemClickListener { adapter, view, position ->
            with(adapter.data[position] as InfoType) {
                when (this) {
                    InfoType.KIT -> {
                        activity?.run { startActivity(Intent(this, KitListActivity::class.java)) }
                    }
                    InfoType.PICKUP_MEDICINE -> {
                        activity?.run { startActivity(Intent(this, PharmacyListActivity::class.java)) }
                    }
                    InfoType.HELPER -> {
                        activity?.run { startActivity(Intent(this, HelperActivity::class.java)) }
                    }
                    InfoType.FAMILY_LIST -> {
                        activity?.run { startActivity(Intent(this, FamilyListActivity::class.java)) }
                    }
                    InfoType.UPDATE -> {
                        // The answer arrives asynchronously through resultLiveData, which is
                        // observed below.
                        meViewModel.checkVersion()
                    }
                    InfoType.SETTING -> {
                        activity?.run { startActivity(Intent(this, SettingActivity::class.java)) }
                    }
                    InfoType.CACHE -> {
                        // Content, confirm action and cancel text are all set before show, so that
                        // nothing left by a previous version dialog is displayed.
                        alertDialog.setContent(R.string.app_clear_cache_title, R.drawable.ic_dialog_cache, R.string.tips_who_yes_cache)
                        alertDialog.setSure(R.string.clear_cache_sure, CacheClearListener)
                        alertDialog.setCancelText(R.string.clear_cache_cancel)
                        alertDialog.show()
                    }
                    InfoType.FEED_BACK -> {
                        activity?.run { startActivity(Intent(this, FeedbackActivity::class.java)) }
                    }
                    InfoType.ABOUT -> {
                        activity?.run { startActivity(Intent(this, AboutUsActivity::class.java)) }
                    }
                    InfoType.PRIVACY -> {
                        activity?.run { startActivity(Intent(this, PrivacyActivity::class.java)) }
                    }
                    else -> { }
                }
            }
        }

        // 请求版本更新回调
        meViewModel.resultLiveData.observe(viewLifecycleOwner, Observer {
            // Only the code string "200" counts as success, and any other code shows its error as
            // a toast. A success with null data shows nothing at all.
            if ("200" == it.code) {
                val versionInfo = it.data
                if (null != versionInfo) {
                    if (versionInfo.renewal) { // 显示升级提示
                        alertDialog.setContent(R.string.tips_is_new_version, R.drawable.ic_dialog_update, R.string.tips_do_you_update)
                        alertDialog.setCancelText(R.string.app_cancel)
                        // The listener captures this versionInfo, so confirming downloads the
                        // version from this particular response.
                        alertDialog.setSure(R.string.tips_to_update, VersionUpdateClickListener(versionInfo, this))
                        alertDialog.show()
                    } else {
                        alertDialog.setContent(R.string.tips_is_new_version, R.drawable.ic_dialog_newest, R.string.app_already_newest)
                        alertDialog.setCancelText(R.string.app_confirm)
                        // Confirm text and listener are passed as null, in place of the update
                        // listener that an earlier prompt may have set on the shared dialog.
                        alertDialog.setSure(null, null)
                        alertDialog.show()
                    }
                }
            } else {
                ToastUtils.showShort(it.error)
            }
        })
    }

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * Public so that DownloadListener can show, update and dismiss it; it is created lazily with
     * context!!, so the first access needs an attached fragment.
     */
    val progressDialog: ProgressDialog by lazy { ProgressDialog(context!!) }
}
