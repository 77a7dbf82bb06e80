/*
 * Drives the medicine form (MedicalActivity) end to end under Robolectric: typing fields, picking
 * an expiry date in the calendar dialog, choosing a kit through a real MedicalKitChooseActivity
 * built from the intent the form started, and supplying a picture from the camera or the gallery.
 * Every save clears the toast record, taps save and waits for the next toast, so that toast's text
 * is the form's answer. Kits are seeded straight into the server's tables, and results are checked
 * against the row a save writes to the drugs table.
 */
package com.renmevo.medicalkit.medical

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import calendar.dialog.CalendarDialog
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.feature.medical.MedicalActivity
import com.renmevo.medicalkit.feature.medical.MedicalKitChooseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.time.LocalDate

class MedicalAddTest : MedicalTestBase() {
    private val phone = "13800000005"
    /**
     * Twelve fixed bytes serve as the photo; the stored image is later compared byte for byte
     * against them, so every path that delivers it must pass them through unchanged.
     */
    private val picture = byteArrayOf(-1, -40, -1, -32, 1, 2, 3, 4, 5, 6, 7, 8)

    /**
     * With extra, a MedicalInfo goes in under the "key" extra, which the editing test uses to open
     * an existing medicine.
     */
    private fun open(extra: MedicalInfo? = null): MedicalActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MedicalActivity::class.java)
        if (extra != null) intent.putExtra("key", extra)
        return Robolectric.buildActivity(MedicalActivity::class.java, intent).setup().get()
    }

    private fun MedicalActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun MedicalActivity.save(): String? {
        // Clearing first means the wait below can only see the toast this tap causes, not one left
        // over from an earlier save or pick.
        ShadowToast.reset()
        findViewById<TextView>(R.id.tv_medical_save).performClick()
        waitFor { toastText() != null }
        return toastText()
    }

    /** Next month's 15th, picked in the calendar dialog. */
    private fun MedicalActivity.pickDate(): LocalDate {
        findViewById<TextView>(R.id.tv_medical_choose_time).performClick()
        // The cast fails the test if the tap opened any dialog other than the calendar.
        val dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        // Moving one month ahead makes the 15th a future day whatever today is; the returned
        // LocalDate repeats the same arithmetic, so a pick made on the 20th of a month gives the
        // 15th of the month after.
        dialog.findViewById<TextView>(R.id.rightMonthButton).performClick()
        // The !! fails the test if no day cell shows exactly that text.
        findText(dialog.findViewById(R.id.daysContainer), "15")!!.performClick()
        // Picking a day is expected to close the dialog by itself.
        assertTrue(!dialog.isShowing)
        return LocalDate.now().plusMonths(1).withDayOfMonth(15)
    }

    /** The kit chooser, run with the intent the form starts, hands its choice back. */
    private fun MedicalActivity.pickKit(name: String) {
        findViewById<android.view.View>(R.id.cl_medical_choose_kit).performClick()
        // Taking the request removes it from the shadow's list, so later lookups of started
        // activities do not see it again.
        val request = shadowOf(this).nextStartedActivityForResult
        // Building the chooser from the same intent lets any extras the form put in it reach the
        // chooser as they would on a device.
        val chooser = Robolectric.buildActivity(MedicalKitChooseActivity::class.java, request.intent).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.rv_kit_choose_content)
        // Rows can appear only after the chooser's load has run, hence the wait before searching
        // them.
        waitFor { list.childCount > 0 }
        // findContainingItemView walks up from the matching text to its row so that the row's own
        // click handler fires; if no row is found, the text view itself is clicked.
        findText(list, name)!!.let { row -> (list.findContainingItemView(row) ?: row).performClick() }
        chooser.findViewById<TextView>(R.id.tv_kit_choose_sure).performClick()
        assertTrue(chooser.isFinishing)
        // The chooser's result code and intent are delivered to the form's result handler, matched
        // on the request's intent.
        shadowOf(this).receiveResult(request.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals(name, findViewById<TextView>(R.id.edt_cl_medical_choose_kit).text.toString())
    }

    /** Menu row 1 (camera): the camera app writes the picture to the offered uri and answers OK. */
    private fun MedicalActivity.takePhoto() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        findViewById<TextView>(R.id.tv_medical_post_img).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_bottom_one).performClick()
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The !! fails the test if the form offered no output uri.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // From here on, reads of that uri through the content resolver return the picture bytes.
        shadowOf(contentResolver).registerInputStreamSupplier(output) { ByteArrayInputStream(picture) }
        // and at the file the media store keeps for that entry
        contentResolver.query(output, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            // The file is written only when the query yields a non-null path, and its parent
            // folders are created first because they may not exist yet.
            if (it.moveToFirst() && it.getString(0) != null) File(it.getString(0)).apply { parentFile?.mkdirs() }.writeBytes(picture)
        }
        // A null data intent matches a camera app that wrote to the offered uri and returned no
        // data.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun refusesEachMissingFieldInOrder() {
        signIn(phone)
        seedKit(server.user(phone)["id"], "客厅药箱")
        val form = open()
        // Each save reports only the first missing field, in the order name, barcode, date, kit,
        // picture, so filling one field moves the message on to the next.
        assertEquals("请输入药品名称", form.save())
        form.type(R.id.edt_cl_medical_name, "布洛芬")
        assertEquals("请输入药品条码", form.save())
        form.type(R.id.edt_cl_medical_no, "6901")
        assertEquals("请选择有效期", form.save())
        form.pickDate()
        assertEquals("请选择药箱", form.save())
        form.pickKit("客厅药箱")
        assertEquals("请上传药品图片", form.save())
        // None of the refused saves reached the server.
        assertTrue(server.table("drugs").isEmpty())
    }

    @Test
    fun savesNewMedicineWithCameraPhoto() {
        signIn(phone)
        val kitId = seedKit(server.user(phone)["id"], "客厅药箱")
        val form = open()
        form.type(R.id.edt_cl_medical_name, "布洛芬")
        form.type(R.id.edt_cl_medical_no, "6901")
        form.type(R.id.edt_cl_medical_spec, "0.3g*24粒")
        val date = form.pickDate()
        form.pickKit("客厅药箱")
        form.takePhoto()
        // Once a picture is attached, the upload prompt is hidden.
        assertEquals(android.view.View.GONE, form.findViewById<TextView>(R.id.tv_medical_post_img).visibility)
        assertEquals("保存成功", form.save())
        // A successful save finishes the form.
        assertTrue(form.isFinishing)
        val row = server.table("drugs").single()
        // The date is stored as yyyy-MM-dd text, matching LocalDate.toString, and the kit is
        // stored by its id under consumerMacId.
        assertEquals(listOf("布洛芬", "6901", "0.3g*24粒", date.toString(), kitId),
            listOf(row["name"], row["barCode"], row["specification"], row["staleDatedTime"], row["consumerMacId"]))
        // the uploaded picture is served back at the stored address
        assertTrue(URL(row["img"] as String).readBytes().contentEquals(picture))
    }

    @Test
    fun savesWithAlbumPhotoAndToastsAFailedPick() {
        signIn(phone)
        seedKit(server.user(phone)["id"], "卧室药箱")
        val form = open()
        form.type(R.id.edt_cl_medical_name, "感冒灵")
        form.type(R.id.edt_cl_medical_no, "6902")
        form.pickDate()
        form.pickKit("卧室药箱")
        form.findViewById<TextView>(R.id.tv_medical_post_img).performClick()
        // tv_dialog_bottom_two is the album row; it has to start an ACTION_PICK request.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_bottom_two).performClick()
        var request = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)
        // Resetting before the cancelled result lets the wait catch the failure toast rather than
        // an earlier one.
        ShadowToast.reset()
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitFor { toastText() != null }
        assertEquals("图片获取失败", toastText())
        // second try: the gallery answers with the picked picture's uri
        form.findViewById<TextView>(R.id.tv_medical_post_img).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_bottom_two).performClick()
        request = shadowOf(form).nextStartedActivityForResult
        // Any content uri works here, because the shadow resolver serves the registered bytes for
        // it.
        val picked = Uri.parse("content://media/external/images/media/77")
        shadowOf(form.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(picture) }
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("保存成功", form.save())
        // The picked picture was uploaded, so img is set on the saved row.
        assertNotNull(server.table("drugs").single()["img"])
    }

    @Test
    fun editingOpensWithItsValuesAndKeepsThePicture() {
        signIn(phone)
        seedKit(server.user(phone)["id"], "客厅药箱")
        val img = server.putFile("a.jpg", picture)
        val form = open(MedicalInfo("9", "阿莫西林", img, "6903", "0.25g", "2030-01-01", 0))
        assertEquals("阿莫西林", form.findViewById<EditText>(R.id.edt_cl_medical_name).text.toString())
        assertEquals("6903", form.findViewById<EditText>(R.id.edt_cl_medical_no).text.toString())
        assertEquals("0.25g", form.findViewById<EditText>(R.id.edt_cl_medical_spec).text.toString())
        // The medicine arrives with a picture address, so the upload prompt starts out hidden.
        assertEquals(android.view.View.GONE, form.findViewById<TextView>(R.id.tv_medical_post_img).visibility)
        form.pickDate()
        form.pickKit("客厅药箱")
        // No new picture is taken, yet the save succeeds because the existing picture counts.
        assertEquals("保存成功", form.save())
        // The stored img is the original address rather than a fresh upload.
        assertEquals(img, server.table("drugs").single()["img"])
    }
}
