/*
 * Exercises the settings screen for one signed-in user: renaming, choosing an avatar from the
 * album or the camera, logging out and deleting the account. open signs in before building the
 * activity, so the screen starts from that session. Outcomes are checked in the server's users
 * table and in UserSession.
 */
package com.renmevo.medicalkit.me

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import app.user.session.UserSession
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.login.LoginActivity
import com.renmevo.medicalkit.feature.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MeSettingTest : AppTest() {

    private val phone = "13800000003"

    private fun open(): SettingActivity {
        signIn(phone)
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun SettingActivity.save(name: String) {
        findViewById<EditText>(R.id.tv_setting_message).setText(name)
        findViewById<TextView>(R.id.tv_setting_save).performClick()
    }

    /**
     * Presses a view in the most recent dialog, which the settings actions use for confirmation
     * and for the avatar choice.
     */
    private fun clickInLatestDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()

    @Test
    fun renameSavesTheNameAndCloses() {
        val screen = open()
        // Before any rename, the name field holds the phone number.
        assertEquals(phone, screen.findViewById<EditText>(R.id.tv_setting_message).text.toString())
        // The rename must show up on the server, in the stored session user and as a toast.
        screen.save("小明的家庭药箱管理员")
        waitUntil { screen.isFinishing }
        assertEquals("小明的家庭药箱管理员", server.user(phone)["name"])
        assertEquals("小明的家庭药箱管理员", UserSession.loadUser()!!.platUser.name)
        assertEquals("修改成功", toastText())
    }

    @Test
    fun renameRefusesBlankAndLongNames() {
        val screen = open()
        // An empty name and then a 21-character one, one over the 20-character limit.
        screen.save("")
        assertEquals("昵称不能为空", toastText())
        screen.save("一二三四五六七八九十一二三四五六七八九十一")
        assertEquals("昵称不能超过20个字", toastText())
        // Queued work runs before the server is read, so a refused name saved late would still be
        // caught.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(phone, server.user(phone)["name"])
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun avatarFromTheAlbumIsUploadedAndSaved() {
        val screen = open()
        screen.findViewById<android.view.View>(R.id.cl_setting_head).performClick()
        // The bottom dialog's second option picks from the album; the first, used in the camera
        // test, takes a photo.
        clickInLatestDialog(R.id.tv_dialog_bottom_two)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // 64 bytes counting up from 0, written to a real file so the returned Uri points at
        // existing content.
        val image = File(RuntimeEnvironment.getApplication().cacheDir, "face.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The upload is done when the session's avatar becomes a file URL on the stub server, and
        // the server's user row must hold the same URL.
        waitUntil { UserSession.loadUser()!!.platUser.headPortrait.orEmpty().startsWith(server.url() + "files/") }
        assertEquals(UserSession.loadUser()!!.platUser.headPortrait, server.user(phone)["headPortrait"])
    }

    @Test
    fun cameraIsCheckedThenOpened() {
        val screen = open()
        screen.findViewById<android.view.View>(R.id.cl_setting_head).performClick()
        clickInLatestDialog(R.id.tv_dialog_bottom_one)
        // Without a camera feature the screen stops at a toast. With the feature set and CAMERA
        // granted, it starts a capture for result with an output location.
        assertEquals("未检测到相机", toastText())

        shadowOf(screen.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<android.view.View>(R.id.cl_setting_head).performClick()
        clickInLatestDialog(R.id.tv_dialog_bottom_one)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val capture = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT))
    }

    @Test
    fun logoutClearsTheSessionAndOpensSignIn() {
        val screen = open()
        screen.findViewById<TextView>(R.id.tv_setting_logout).performClick()
        clickInLatestDialog(R.id.tv_dialog_choose_sure)
        // Logout is checked without waiting, while log-off below must be polled.
        assertNull(UserSession.loadUser())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun logOffRemovesTheAccount() {
        val screen = open()
        // Read before the log-off removes the user row.
        val id = server.user(phone)["id"]
        screen.findViewById<TextView>(R.id.tv_setting_logoff).performClick()
        clickInLatestDialog(R.id.tv_dialog_choose_sure)
        waitUntil { UserSession.loadUser() == null }
        assertNull(server.find("users", "id", id))
        assertEquals("账号已注销", toastText())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
