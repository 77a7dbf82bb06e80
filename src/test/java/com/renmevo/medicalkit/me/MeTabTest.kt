/*
 * Tests the Me tab by hosting MeFragment in a bare FragmentActivity. Its header shows the
 * signed-in account, and its ten-entry list opens other screens, clears the cache and checks for
 * updates. tap lays the list out, clicks a row and drains the main looper, so the started activity
 * or shown dialog can be read right after. The update tests publish a release record through
 * MeRoutes before the tab opens. The download test then follows the package to the saved file and
 * the installer intent.
 */
package com.renmevo.medicalkit.me

import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.feature.me.MeFragment
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.about.AboutUsActivity
import com.renmevo.medicalkit.feature.family.FamilyListActivity
import com.renmevo.medicalkit.feature.feedback.FeedbackActivity
import com.renmevo.medicalkit.feature.helper.HelperActivity
import com.renmevo.medicalkit.feature.kit.KitListActivity
import com.renmevo.medicalkit.feature.pharmacy.PharmacyListActivity
import com.renmevo.medicalkit.feature.privacy.PrivacyActivity
import com.renmevo.medicalkit.feature.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stub.backend.MeRoutes
import java.io.File

class MeTabTest : AppTest() {

    /**
     * Kept so tests can read the activities the fragment starts through the host's shadow.
     */
    private lateinit var host: FragmentActivity

    /** The Me tab inside a plain host activity, as MainActivity shows it. */
    private fun openMeTab(): MeFragment {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MeFragment()
        // commitNow attaches the fragment synchronously, and the idle afterwards runs whatever was
        // posted while it started.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return fragment
    }

    private fun tap(fragment: MeFragment, position: Int) {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.cv_fragment_me_content)
        // measure(0, 0) passes unspecified specs; the explicit 1080x2400 layout then gives the
        // rows room, so holders exist for the tapped positions.
        list.measure(0, 0); list.layout(0, 0, 1080, 2400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Unlike the kits package's dialogText, this one throws when no dialog has been shown.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    private fun clickSure() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_choose_sure).performClick()

    @Test
    fun showsTheUserAndOpensEachEntry() {
        signIn("13800000001")
        val fragment = openMeTab()
        assertEquals("13800000001", fragment.requireView().findViewById<TextView>(R.id.tv_fragment_me_account_name).text.toString())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.cv_fragment_me_content)
        // Positions 4 and 6 are left out of the map because they check for updates and clear the
        // cache instead of opening a screen.
        assertEquals(10, list.adapter!!.itemCount)
        val screens = mapOf(
            0 to KitListActivity::class.java, 1 to PharmacyListActivity::class.java, 2 to HelperActivity::class.java,
            3 to FamilyListActivity::class.java, 5 to SettingActivity::class.java, 7 to FeedbackActivity::class.java,
            8 to AboutUsActivity::class.java, 9 to PrivacyActivity::class.java
        )
        for ((position, screen) in screens) {
            tap(fragment, position)
            // nextStartedActivity consumes the intent, so each tap is compared only with the
            // activity it started.
            assertEquals(screen.name, shadowOf(host).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun clearCacheEmptiesTheCacheAfterConfirming() {
        signIn("13800000001")
        val fragment = openMeTab()
        val cached = File(RuntimeEnvironment.getApplication().cacheDir, "old.tmp").apply { writeText("x") }
        // The file must survive until the confirmation is pressed.
        tap(fragment, 6)
        assertEquals("确定清除缓存？", dialogText(R.id.tv_dialog_choose_message))
        assertTrue(cached.exists())
        clickSure()
        assertFalse(cached.exists())
        assertEquals("缓存已清除", toastText())
    }

    @Test
    fun checkUpdateSaysNewestWhenNothingNewer() {
        signIn("13800000001")
        // A 1.0 record with the same second argument as the successful update case leads to the
        // already-newest message.
        MeRoutes.publish(server, "1.0", "4", ByteArray(10))
        val fragment = openMeTab()
        tap(fragment, 4)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("当前已是最新版本", dialogText(R.id.tv_dialog_choose_message))
    }

    @Test
    fun updateDownloadsThePackageAndHandsItToTheInstaller() {
        // External storage is mounted, so the download has an externalCacheDir to be saved in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        signIn("13800000001")
        // 300,000 bytes cycling through 0 to 250. Because 251 divides no power of two, a block
        // saved at the wrong offset would differ from the source.
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        MeRoutes.publish(server, "1.2.0", "4", apk)
        val fragment = openMeTab()
        tap(fragment, 4)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("发现新版本，是否更新？", dialogText(R.id.tv_dialog_choose_message))
        clickSure()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var install: Intent? = null
        // Each poll takes the next activity started from the application, so the installer intent
        // is caught whenever it appears.
        waitUntil { install = app.nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The progress dialog is closed once the installer starts, yet it still shows 100% as its
        // last value.
        assertFalse(fragment.progressDialog.isShowing)
        val saved = File(RuntimeEnvironment.getApplication().externalCacheDir, "MedicalKit.apk")
        assertTrue(apk.contentEquals(saved.readBytes()))
        assertEquals("100%", fragment.progressDialog.findViewById<TextView>(R.id.tv_dialog_progress_bar).text.toString())
    }

    @Test
    fun updateRefusedWhenTheRecordIsNotForThisApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        signIn("13800000001")
        // Unlike the successful case, this record carries 3 instead of 4. The download is then
        // refused with the failure toast, and no installer starts.
        MeRoutes.publish(server, "2.0", "3", ByteArray(10))
        val fragment = openMeTab()
        tap(fragment, 4)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickSure()
        assertEquals("更新失败", toastText())
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun aboutShowsItsPage() {
        // The about screen opens without a signed-in user.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_tool_bar_title).text.toString())
    }
}
