/*
 * Exercises the barcode path from the main screen's add button. A real EAN-13 image is drawn and
 * written to a temp PNG, and its path is passed through the medicalkit.camera system property.
 * ScanActivity is then run on the intent MainActivity started until it finishes with the code as
 * SCAN_RESULT. That result is fed back to MainActivity, which starts MedicalActivity: a code
 * matching a seeded medicine fills the form, while an unknown code first asks in a dialog and then
 * opens a form holding only the code. Native graphics mode makes the drawn bitmap hold real
 * pixels.
 */
package com.renmevo.medicalkit.medical

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.MedicalInfo
import com.renmevo.medicalkit.feature.main.MainActivity
import com.renmevo.medicalkit.feature.medical.MedicalActivity
import com.renmevo.medicalkit.feature.scan.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.LocalDate

/** Scanning: "+" opens ScanActivity, whose camera (the CameraX stand-in) sees a picture of the barcode. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MedicalScanTest : MedicalTestBase() {
    private val phone = "13800000015"

    @After
    fun nothingInFrontOfTheCamera() {
        // Clearing the property after each test keeps a picture path from reaching a later test's
        // scanner.
        System.clearProperty("medicalkit.camera")
    }

    /** Holds a picture of the EAN-13 code in front of the camera, taps "+" and hands the scan screen's result back. */
    private fun scan(code: String): MainActivity {
        // The writer rejects a 13-digit code whose last digit is not the EAN-13 check digit; for
        // 6901234567892 the odd places sum to 26, the even places to 34×3=102, the total is 128
        // and the check digit is 2.
        val matrix = EAN13Writer().encode(code, BarcodeFormat.EAN_13, 300, 300)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // The BitMatrix is indexed [x, y]; set bits become black bars on white.
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        val picture = File.createTempFile("barcode", ".png").apply { deleteOnExit() }
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Set before the scanner is built, so the path is already in place when its camera starts.
        System.setProperty("medicalkit.camera", picture.path)
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ImageView>(R.id.iv_main_bottom_add).performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ScanActivity::class.java.name, request.intent.component!!.className)
        // Also clears the scan request from the plain started list, so openedForm finds the
        // medicine form as the next started activity.
        shadowOf(main).clearNextStartedActivities()
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, request.intent).setup()
        // Waits until the scanner has decoded the picture and finished itself.
        waitFor { scanner.get().isFinishing }
        // The rest of the scanner's lifecycle is run, as finishing would do on a device.
        scanner.pause().stop().destroy()
        val result = shadowOf(scanner.get())
        assertEquals(code, result.resultIntent.getStringExtra("SCAN_RESULT"))
        shadowOf(main).receiveResult(request.intent, result.resultCode, result.resultIntent)
        return main
    }

    private fun MainActivity.openedForm(): MedicalActivity {
        // MainActivity may start the form only after some looper turns spent handling the result,
        // so the test waits for it.
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val started = shadowOf(this).nextStartedActivity
        assertEquals(MedicalActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(MedicalActivity::class.java, started).setup().get()
    }

    @Test
    fun knownCodeOpensTheFilledForm() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        // The seeded barcode matches the scanned code, and seedDrug's fixed specification 10片 is
        // what the form is expected to show.
        seedDrug(uid, seedKit(uid, "客厅药箱"), "布洛芬", LocalDate.now().plusYears(1), barCode = "6901234567892")
        val form = scan("6901234567892").openedForm()
        assertEquals("布洛芬", form.findViewById<EditText>(R.id.edt_cl_medical_name).text.toString())
        assertEquals("6901234567892", form.findViewById<EditText>(R.id.edt_cl_medical_no).text.toString())
        assertEquals("10片", form.findViewById<EditText>(R.id.edt_cl_medical_spec).text.toString())
    }

    @Test
    fun unknownCodeOffersToAddWithTheCode() {
        signIn(phone)
        val main = scan("6909999999996")
        // An unknown code opens a dialog instead of opening the form at once.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.tv_dialog_choose_sure).performClick()
        val form = main.openedForm()
        val info = form.intent.getParcelableExtra<MedicalInfo>("key")!!
        // A null id marks a new medicine; of its fields, only the barcode is filled.
        assertNull(info.id)
        assertEquals(false, dialog.isShowing)
        assertEquals("6909999999996", form.findViewById<EditText>(R.id.edt_cl_medical_no).text.toString())
        assertEquals("", form.findViewById<EditText>(R.id.edt_cl_medical_name).text.toString())
    }
}
