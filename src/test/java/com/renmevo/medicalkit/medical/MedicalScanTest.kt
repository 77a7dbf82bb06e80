package com.renmevo.medicalkit.medical

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.feature.main.MainActivity
import com.renmevo.medicalkit.feature.medical.MedicalActivity
import com.renmevo.medicalkit.feature.scan.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

/** The camera is a device: each run hands MainActivity the scan result as ZXingLite's CaptureFragment would. */
class MedicalScanTest : MedicalTestBase() {
    private val phone = "13800000015"

    private fun scan(code: String): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ImageView>(R.id.iv_main_bottom_add).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, request.intent.component!!.className)
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        return main
    }

    private fun MainActivity.openedForm(): MedicalActivity {
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val started = shadowOf(this).nextStartedActivity
        assertEquals(MedicalActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(MedicalActivity::class.java, started).setup().get()
    }

    @Test
    fun knownCodeOpensTheFilledForm() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        seedDrug(uid, seedKit(uid, "客厅药箱"), "布洛芬", LocalDate.now().plusYears(1), barCode = "6901234567892")
        val form = scan("6901234567892").openedForm()
        assertEquals("布洛芬", form.findViewById<EditText>(R.id.edt_cl_medical_name).text.toString())
        assertEquals("6901234567892", form.findViewById<EditText>(R.id.edt_cl_medical_no).text.toString())
        assertEquals("10片", form.findViewById<EditText>(R.id.edt_cl_medical_spec).text.toString())
    }

    @Test
    fun unknownCodeOffersToAddWithTheCode() {
        signIn(phone)
        val main = scan("6909999999999")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.tv_dialog_choose_sure).performClick()
        val form = main.openedForm()
        val info = form.intent.getParcelableExtra<MedicalInfo>("key")!!
        assertNull(info.id)
        assertEquals("6909999999999", form.findViewById<EditText>(R.id.edt_cl_medical_no).text.toString())
        assertEquals("", form.findViewById<EditText>(R.id.edt_cl_medical_name).text.toString())
    }
}
