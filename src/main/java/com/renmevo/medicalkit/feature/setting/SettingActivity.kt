/*
 * Lets the user edit their display name and avatar, log out, or cancel their account from one
 * screen. Click handlers set in initData open dialogs that are built lazily. The avatar path runs
 * from the bottom menu to a permission or picker launcher, and then through uploadAvatar to
 * ReportViewModel. Results come back through the view model's LiveData and are written into
 * UserSession. UserSession.userLiveData fills the name field and avatar image, so saved changes
 * reach the screen through that observer. All launchers are registered as property initializers,
 * which runs them during construction, before the activity starts, as the Activity Result API
 * requires.
 */
package com.renmevo.medicalkit.feature.setting

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.user.session.UserSession
import app.kit.data.KitRepository
import app.ui.report.ReportViewModel
import privacy.dialog.BottomMenuDialog
import privacy.dialog.ChoiceDialog
import photo.CropPhotoContract
import photo.PickPhotoContract
import photo.TakePhotoContract
import app.location.BlankInputFilter
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.feature.login.LoginActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide

/**
 * 个人设置界面
 */
class SettingActivity : BaseActivity() {

    private val viewModel: ReportViewModel by viewModels()

    /**
     * Confirming ends the session locally, opens the login screen and then finishes the open
     * activities, all without any server call.
     */
    private val logoutDialog: ChoiceDialog by lazy {
        ChoiceDialog(this).apply {
            setContent(R.string.kit_warm_prompt, R.mipmap.ic_dialog_prompt, R.string.kit_logout_content)
            setCancelText(R.string.kit_cancel)
            setSure(R.string.kit_ok) { dialog, _ ->
                UserSession.logout()
                startActivity(Intent(this@SettingActivity, LoginActivity::class.java))
                ActivityUtils.finishAllActivities()
                dialog.dismiss()
            }
        }
    }

    /**
     * Confirming only sends the request. The session is cleared later, and only when logoffResult
     * reports success.
     */
    private val logoffDialog: ChoiceDialog by lazy {
        ChoiceDialog(this).apply {
            setContent(R.string.kit_logoff_prompt, R.mipmap.ic_dialog_prompt, R.string.kit_logoff_content)
            setCancelText(R.string.kit_cancel)
            setSure(R.string.kit_ok) { dialog, _ ->
                viewModel.logoff()
                dialog.dismiss()
            }
        }
    }

    private val photoChoiceDialog by lazy {
        BottomMenuDialog(this).apply {
            configure(R.string.kit_cancel_select, R.string.kit_select_way, R.string.custom_avatar) { dialog, index ->
                // 1：拍照，2：从相册选择
                when (index) {
                    1 -> {
                        // The camera feature is checked before asking for permission, so devices
                        // without any camera get a toast instead of a permission prompt.
                        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            ToastUtils.showShort(R.string.kit_camera_not_found)
                            return@configure
                        }
                        permissionLauncher.launch(Manifest.permission.CAMERA)
                    }

                    2 -> pickImageLauncher.launch(Unit)
                }
            }
        }
    }

    /**
     * If permission is denied, nothing happens and no message is shown.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) takePhotoLauncher.launch(Unit)
        }

    private val cropPhotoLauncher =
        registerForActivityResult(CropPhotoContract()) { uri ->
            uri?.let { uploadAvatar(it) }
        }

    /**
     * A null result, for example when the user cancels the picker, shows an error toast. The
     * camera path below ignores null silently.
     */
    private val pickImageLauncher =
        registerForActivityResult(PickPhotoContract()) { uri ->
            if (uri != null) {
                uploadAvatar(uri)
            } else {
                ToastUtils.showShort(R.string.kit_select_error)
            }
        }

    private val takePhotoLauncher =
        registerForActivityResult(TakePhotoContract()) { uri ->
            if (uri != null) {
                uploadAvatar(uri)
            }
        }

    /**
     * The content Uri is turned into a File, because uploadFile takes a file. The outcome arrives
     * in uploadResult.
     */
    private fun uploadAvatar(uri: Uri) {
        viewModel.uploadFile(
            UriUtils.uri2File(uri)
        )
    }

    override fun getLayoutId() = R.layout.activity_setting

    override fun initData() {
        findViewById<TextView>(R.id.tv_setting_logout)
            .setOnClickListener {
                logoutDialog.show()
            }
        findViewById<TextView>(R.id.tv_setting_logoff)
            .setOnClickListener {
                logoffDialog.show()
            }
        findViewById<TextView>(R.id.tv_setting_save).setOnClickListener {
            val input = findViewById<EditText>(R.id.tv_setting_message)
            // A blank input is rejected first. Otherwise the trimmed text must be at most 20
            // characters. For example, "  Alice  " trims to 5 characters and is sent as "Alice",
            // while a 21-character name is refused.
            if (input.text.isNullOrBlank()) {
                ToastUtils.showShort(R.string.name_is_null)
            } else {
                if (input.text.trim().length > 20) {
                    ToastUtils.showShort(R.string.name_custom_20)
                } else {
                    viewModel.updateUserName(findViewById<EditText>(R.id.tv_setting_message).text.toString().trim())
                }
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_setting_head).setOnClickListener { photoChoiceDialog.show() }
        // The result is compared with the string "200". Only that code takes the success branch,
        // and any other code shows the returned error text.
        viewModel.logoffResult.observe(this, Observer {
            if ("200" == it.code) {
                UserSession.logout()
                startActivity(Intent(this, LoginActivity::class.java))
                ActivityUtils.finishAllActivities()
                ToastUtils.showLong(StringUtils.getString(R.string.kit_log_off_success))
            } else {
                ToastUtils.showShort(it.error)
            }
        })
        // If data is null or no user is stored, nothing is saved, but the success toast, the flag
        // post and finish still run.
        viewModel.updateResult.observe(this, Observer {
            if ("200" == it.code) {
                it.data?.let { name ->
                    UserSession.loadUser()?.let { oldUserInfo ->
                        val userData = oldUserInfo.copy(platUser = oldUserInfo.platUser.copy(name = name))
                        UserSession.saveUser(userData)
                    }
                }
                ToastUtils.showShort(R.string.kit_setting_success)
                KitRepository.wifiFlag.postValue(true)
                finish()
            } else {
                ToastUtils.showShort(it.error)
            }
        })
        viewModel.progress.observe(this, progressListener)
        // The avatar comes from headPortrait when it is non-null, and otherwise from wechatImg.
        // The placeholder is shown while it loads.
        UserSession.userLiveData.observe(this, Observer {
            findViewById<EditText>(R.id.tv_setting_message).setText(it?.platUser?.name)
            Glide.with(this)
                .load(it?.platUser?.headPortrait ?: it?.platUser?.wechatImg)
                .placeholder(R.mipmap.ic_glide_user)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.iv_setting_head))
        })
        // A successful upload stores the returned URL as headPortrait and shows no toast. A
        // failure shows the error text.
        viewModel.uploadResult.observe(this, Observer {
            if ("200" == it.code) {
                it.data?.let { url ->
                    UserSession.loadUser()?.let { oldUserInfo ->
                        val userData = oldUserInfo.copy(platUser = oldUserInfo.platUser.copy(headPortrait = url))
                        UserSession.saveUser(userData)
                    }
                }
            } else {
                ToastUtils.showShort(it.error)
            }
        })
        // Assigning filters replaces the whole array, so any input filters declared in the layout
        // are dropped.
        findViewById<EditText>(R.id.tv_setting_message).filters = arrayOf(BlankInputFilter)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.setting)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
