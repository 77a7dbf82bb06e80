/*
 * Checks deleting a medicine from the expiry tab's list: the row's icon opens a confirm dialog,
 * and confirming removes the drug on the server, closes the dialog and reloads the list without
 * that drug.
 */
package com.renmevo.medicalkit.medical

import android.view.View
import android.widget.TextView
import com.renmevo.medicalkit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class MedicalDeleteTest : MedicalTestBase() {
    private val phone = "13800000035"

    @Test
    fun rowIconAsksThenDeletesAndTheListReloads() {
        signIn(phone)
        val uid = server.user(phone)["id"]
        val home = seedKit(uid, "客厅药箱")
        seedDrug(uid, home, "布洛芬", LocalDate.now().plusDays(5))
        seedDrug(uid, home, "感冒灵", LocalDate.now().plusDays(8))
        val list = openExpiryTab().list(0, 0)
        waitFor { list.names() == listOf("布洛芬", "感冒灵") }
        // Row 0 is the medicine that expires sooner; this icon is the one that asks for deletion.
        list.row(0).findViewById<View>(R.id.iv_medical_info_purchase_qr).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(true, dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_dialog_choose_sure).performClick()
        waitFor { list.names() == listOf("感冒灵") }
        assertEquals(false, dialog.isShowing)
        assertEquals(listOf("感冒灵"), server.table("drugs").map { it["name"] })
    }
}
