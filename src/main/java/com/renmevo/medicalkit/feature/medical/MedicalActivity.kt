/*
 * Runs a form for adding or editing one medical item: a photo, a name, a barcode, a specification,
 * an expiry date and a kit. The camera, gallery and crop launchers put the chosen image into
 * imageFile. An image URL passed in with the start intent goes into imageUrl instead. The calendar
 * dialog and the kit chooser fill staleDatedTime and consumerMacId. Saving checks the fields in a
 * fixed order and then calls addMedical on the view model. The resultLiveData observer reacts to
 * the reply and closes the screen when the code is "200".
 */
package com.renmevo.medicalkit.feature.medical

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Html
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.KitInfo
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.widget.calendar.CalendarView
import app.kit.data.KitRepository
import app.kit.KitViewModel
import app.location.BlankInputFilter
import calendar.dialog.CalendarDialog
import privacy.dialog.BottomMenuDialog
import photo.CropPhotoContract
import photo.PickPhotoContract
import photo.TakePhotoContract
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MedicalActivity : BaseActivity(), View.OnClickListener {


    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Set only when the start intent carries an item with a non-blank img. Save sends it only
     * while no new imageFile has been chosen.
     */
    private var imageUrl: String? = null
    /**
     * Holds the picked date as year-month-day joined by hyphens. It stays null until the calendar
     * reports a non-null day, and save refuses to run without it.
     */
    private var staleDatedTime: String? = null
    /**
     * Filled from the id of the KitInfo returned by the kit chooser. Save requires it to be
     * non-blank.
     */
    private var consumerMacId: String? = null
    /**
     * Written by the crop, pick and take-photo callbacks. When set, save sends it instead of
     * imageUrl.
     */
    private var imageFile: File? = null
    private val viewModel: KitViewModel by viewModels()

    //请求相机权限  调用系统相机
    private val requestCameraPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                // The camera starts only after permission is granted. A refusal does nothing.
                takePhotoLauncher.launch(Unit)
            }
        }
    /**
     * Built lazily, so the dialog is created on the first tap of the upload view. Index 1 goes to
     * the camera path and 2 to the gallery. Any other index, such as 0, does nothing.
     */
    private val photoChooseDialog by lazy {
        BottomMenuDialog(this).apply {
            configure(2131755074, 2131755302, 2131755251) { _, index ->
                when (index) {
                    1 -> {
                        //判断设备是否支持拍照
                        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            // Devices reporting no camera get a toast, and the permission request
                            // is skipped.
                            ToastUtils.showShort(2131755066)
                            return@configure
                        }
                        requestCameraPermission.launch(Manifest.permission.CAMERA)
                    }
                    2 -> {
                        //从相册选择
                        pickImageLauncher.launch(Unit)
                    }
                }
            }
        }
    }

    /**
     * Shows the returned uri in the preview. The placeholder text is hidden only when
     * picturePath() gives a non-null result, and that same result becomes imageFile.
     */
    private val cropPhotoLauncher =
        registerForActivityResult(CropPhotoContract()) { uri ->
            //uri为裁剪图片的地址
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.iv_medical_img))
            imageFile = uri.picturePath()?.also {
                findViewById<TextView>(R.id.tv_medical_post_img).visibility = View.GONE
            }
        }

    private val pickImageLauncher =
        registerForActivityResult(PickPhotoContract()) { uri ->
            if (uri != null) {
                // A non-null uri is treated like a taken photo. It fills the preview and, through
                // picturePath(), sets imageFile.
                Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.iv_medical_img))
                imageFile = uri.picturePath()?.also {
                    findViewById<TextView>(R.id.tv_medical_post_img).visibility = View.GONE
                }
            } else {
                // A null uri clears imageFile, so any earlier pick is dropped. Save then falls
                // back to imageUrl or rejects the form.
                imageFile = null
                ToastUtils.showShort(2131755331)
            }
        }


    /**
     * Handles the camera result the same way as the crop callback.
     */
    private val takePhotoLauncher =
        registerForActivityResult(
            TakePhotoContract()
        ) { uri ->
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.iv_medical_img))
            imageFile = uri.picturePath()?.also {
                findViewById<TextView>(R.id.tv_medical_post_img).visibility = View.GONE
            }
        }

    private val calendarDialog by lazy {
        CalendarDialog(this).also { calendarDialog ->
            calendarDialog.userListener =
                object : CalendarView.OnCalendarSelectListener {
                    override fun onCalendarSelect(calendar: Calendar?) {
                        if (calendar != null) {
                            // The same millis are formatted twice. The hyphenated value is what
                            // save sends, and the second format is only for display.
                            val time = TimeUtils.millis2String(
                                calendar.timeInMillis,
                                SimpleDateFormat(
                                    "yyyy-MM-dd",
                                    Locale.getDefault()
                                )
                            )
                            staleDatedTime = time
                            val chooseTime =
                                TimeUtils.millis2String(
                                    calendar.timeInMillis,
                                    SimpleDateFormat(
                                        "yyyy年MM月dd日",
                                        Locale.getDefault()
                                    )
                                )
                            // The shown text is two resource strings joined with the formatted
                            // date. It replaces the placeholder set in initView.
                            val completeTime =
                                2131755125.res2String() + 2131755078.res2String() + chooseTime
                            findViewById<TextView>(R.id.tv_medical_choose_time).text = completeTime
                        }
                    }
                }
        }
    }

    private val kitChooseLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        result.data?.getParcelableExtra<KitInfo>("key")?.let {
            // Fills the kit label and id only when the result has data with a KitInfo under "key".
            // Otherwise the earlier choice stays.
            findViewById<TextView>(R.id.edt_cl_medical_choose_kit).text = it.name
            consumerMacId = it.id
        }
    }


    override fun initData() {
        // Each of the four views routes its taps to onClick, which tells them apart by comparing
        // against findViewById.
        findViewById<TextView>(R.id.tv_medical_post_img).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_medical_choose_kit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_medical_choose_time).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_medical_save).setOnClickListener(this)
        // The code is compared as the string "200". On success the screen shows a toast, posts
        // true to KitRepository.bindFlag and finishes. Any other code shows result.error and
        // leaves the form open.
        viewModel.resultLiveData.observe(this, Observer { result ->
            if ("200" == result.code) {
                ToastUtils.showShort(2131755282)
                KitRepository.bindFlag.postValue(true)
                finish()

            } else {
                ToastUtils.showShort(result.error)
            }
        })
        //统一监听进度变化
        viewModel.progressStatus.observe(this, progressListener)


        // setFilters replaces the whole filter array, so these three fields keep only
        // BlankInputFilter.
        findViewById<EditText?>(R.id.edt_cl_medical_name)
            .filters = arrayOf<InputFilter>(BlankInputFilter)
        findViewById<EditText?>(R.id.edt_cl_medical_no)
            .filters = arrayOf<InputFilter>(BlankInputFilter)
        findViewById<EditText?>(R.id.edt_cl_medical_spec)
            .filters = arrayOf<InputFilter>(BlankInputFilter)
    }

    override fun initView() {
        // Sets the toolbar title and renders the date placeholder through Html.fromHtml, built
        // from a format resource filled with two other strings.
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(2131755044)
        findViewById<TextView>(R.id.tv_medical_choose_time).text =
            Html.fromHtml(
                getString(
                    2131755134,
                    2131755286.res2String(),
                    2131755296.res2String()
                )
            )
        // Edit mode prefills only the image, name, barcode and specification. The expiry date and
        // kit are not restored, so they must be chosen again before save passes.
        val medicalInfo = intent.getParcelableExtra<MedicalInfo>("key")
        //带入详情数据 用于编辑
        medicalInfo?.let {
            if (!it.img.isNullOrBlank()) {
                imageUrl = medicalInfo.img
                // The placeholder is hidden and the URL loaded only for a non-blank img, so a
                // blank value leaves the upload prompt visible.
                findViewById<TextView>(R.id.tv_medical_post_img).visibility = View.GONE
                Glide.with(this).load(medicalInfo.img).into(findViewById<ImageView>(R.id.iv_medical_img))
            }
            findViewById<EditText>(R.id.edt_cl_medical_name).setText(medicalInfo.name)
            findViewById<EditText>(R.id.edt_cl_medical_no).setText(medicalInfo.barCode)
            findViewById<EditText>(R.id.edt_cl_medical_spec).setText(medicalInfo.specification)
        }
    }

    override fun getLayoutId(): Int {
        // Supplies the layout resource that BaseActivity inflates.
        return 2131427371
    }

    /**
     * Each branch compares the tapped view against a fresh findViewById lookup.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_medical_save)) {
            // Checks run in the order name, barcode, date, kit, then image. The first failure
            // shows its toast and returns, so one message appears per tap.
            if (findViewById<EditText>(R.id.edt_cl_medical_name).text.isNullOrBlank()) {
                ToastUtils.showShort(2131755262)
                return
            }
            if (findViewById<EditText>(R.id.edt_cl_medical_no).text.isNullOrBlank()) {
                ToastUtils.showShort(2131755263)
                return
            }
            if (staleDatedTime.isNullOrBlank()) {
                ToastUtils.showShort(2131755259)
                return
            }
            if (consumerMacId.isNullOrBlank()) {
                ToastUtils.showShort(2131755261)
                return
            }

            when {
                //图片编辑
                imageUrl != null && imageFile == null -> {
                    // Runs when editing with an existing URL and no new file, and resends the URL.
                    // All text fields are trimmed before sending.
                    viewModel.addMedical(
                        img = imageUrl,
                        name = findViewById<EditText>(R.id.edt_cl_medical_name).text.toString().trim(),
                        barCode = findViewById<EditText>(R.id.edt_cl_medical_no).text.toString().trim(),
                        specification = findViewById<EditText>(R.id.edt_cl_medical_spec).text.toString().trim(),
                        staleDatedTime = staleDatedTime!!,
                        consumerMacId = consumerMacId!!
                    )
                }
                //图片列表没图
                imageFile == null -> {
                    // Neither a URL nor a new file exists, so save stops here.
                    ToastUtils.showShort(2131755260)
                    return
                }
                imageFile != null -> {
                    // A new file takes priority even when imageUrl is also set, because the first
                    // branch needs imageFile to be null.
                    viewModel.addMedical(
                        img = imageFile!!,
                        name = findViewById<EditText>(R.id.edt_cl_medical_name).text.toString().trim(),
                        barCode = findViewById<EditText>(R.id.edt_cl_medical_no).text.toString().trim(),
                        specification = findViewById<EditText>(R.id.edt_cl_medical_spec).text.toString().trim(),
                        staleDatedTime = staleDatedTime!!,
                        consumerMacId = consumerMacId!!
                    )
                }
            }
        } else if (v == findViewById<TextView>(R.id.tv_medical_post_img)) {
            // Opens the lazily built photo menu.
            photoChooseDialog.show()
        } else if (v == findViewById<ConstraintLayout>(R.id.cl_medical_choose_kit)) {
            // Opens MedicalKitChooseActivity. Its result is handled by kitChooseLauncher.
            kitChooseLauncher.launch(Intent(this, MedicalKitChooseActivity::class.java))
        } else if (v == findViewById<TextView>(R.id.tv_medical_choose_time)) {
            // The first tap builds the calendar dialog, and later taps reuse it.
            calendarDialog.show()
        }
    }
}
