/*
 * Drives LoginActivity through Robolectric to check four things: sign-in with a phone and a code,
 * WeChat sign-in that binds a phone once, the privacy dialog on first start, and the return to
 * login when a session ends. Each test opens screens with open() and types into the single input
 * with enter(), then taps the single button. It reads the codes the inherited server recorded and
 * polls with waitUntil until the activity reaches a BindStep or finishes. Preferences and
 * UserSession are reset before every test, and every opened screen, the WeChat server and its
 * system property are cleared after it, because all of them outlive one test.
 */
package com.renmevo.medicalkit.feature.login

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.main.dialog.MainViewModel
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import app.user.bind.BindStep
import app.user.session.UserSession
import com.blankj.utilcode.util.SPUtils
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.privacy.PrivacyActivity
import com.renmevo.medicalkit.network.bean.Result
import com.renmevo.medicalkit.widget.text.CountDownText
import com.renmevo.medicalkit.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.wechat.WeChatApp
import stub.wechat.WeChatServer
import java.time.Duration

class LoginTest : AppTest() {
    /**
     * A getter rather than a stored value, so each access returns the Application of the test that
     * is running.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Set only by the WeChat test, so that teardown can stop that server; in every other test it
     * stays null, hence the safe call.
     */
    private var wechat: WeChatServer? = null

    @Before
    fun freshPreferences() {
        // blankj's SPUtils keeps its SharedPreferences across Robolectric's per-test applications
        SPUtils.getInstance().clear(true)
        // and UserSession keeps the last test's user in memory
        UserSession.logout()
    }

    @After
    fun closeScreens() {
        // LoginActivity observes the app-wide WxEntryHolder: a screen left alive would take WeChat's next answer
        controllers.forEach { it.pause().stop().destroy() }
        wechat?.stop()
        // Cleared so that a later test does not start with the URL set by the WeChat test.
        System.clearProperty("medicalkit.wechat")
    }

    /**
     * Every LoginActivity opened through open() is kept here, so that closeScreens and the WeChat
     * test can take each one through pause, stop and destroy.
     */
    private val controllers = mutableListOf<ActivityController<LoginActivity>>()

    /**
     * With privacyChosen true, the consent flag is stored first, so the dialog does not appear;
     * with false, whatever is stored is left alone, which is how the privacy test both sees the
     * dialog and checks that a stored choice keeps it away.
     */
    private fun open(privacyChosen: Boolean = true): LoginActivity {
        if (privacyChosen) SPUtils.getInstance().put("is_user_privacy", true)
        return Robolectric.buildActivity(LoginActivity::class.java).setup().also { controllers += it }.get().also {
            // Robolectric leaves the window's visibility GONE; the system would report it visible
            it.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        }
    }

    /**
     * The phone and code steps share one field and one button, so the same text goes in as a phone
     * or as a code depending on the current step.
     */
    private fun LoginActivity.enter(text: String) {
        findViewById<EditText>(R.id.edt_login_input_content).setText(text)
        findViewById<View>(R.id.tv_login_btn).performClick()
    }

    /**
     * ShadowApplication hands out recorded start intents one at a time and removes each one it
     * returns, so tests call this once for each start they expect.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Phone, then the code the SMS stand-in sent for that use, up to MainActivity. */
    private fun LoginActivity.signInWithCode(phone: String, use: String, codeStep: BindStep) {
        enter(phone)
        // The code request is asynchronous; waiting for codeStep makes sure the server has issued
        // a code before it is read by phone and use.
        waitUntil { currentStep == codeStep }
        val code = server.smsCode(phone, use)
        assertNotNull(code)
        enter(code!!)
        // A successful code finishes LoginActivity, and the intent it started must name
        // MainActivity.
        waitUntil { isFinishing }
        assertEquals("com.renmevo.medicalkit.feature.main.MainActivity", nextStarted()?.component?.className)
    }

    @Test
    fun signInWithPhoneAndCode() {
        val login = open()
        val countdown = login.findViewById<CountDownText>(R.id.tv_login_input_time)
        assertEquals(View.GONE, countdown.visibility)
        login.enter("13800138000")
        waitUntil { login.currentStep == BindStep.SURE_CODE }
        // the 60 s countdown runs and can't be tapped meanwhile; the input was cleared for the code
        assertEquals(View.VISIBLE, countdown.visibility)
        assertEquals("60s", countdown.text.toString())
        assertFalse(countdown.isClickable)
        // 3.5 s of fake main-looper time takes the countdown through three whole seconds, 60 to
        // 57, so it ticks once a second and the half second does not count yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals("57s", countdown.text.toString())
        assertEquals("", login.findViewById<EditText>(R.id.edt_login_input_content).text.toString())
        // Use "1" is where the login code is filed; the !! fails the test if no code was issued.
        val code = server.smsCode("13800138000", "1")!!
        login.enter(code)
        waitUntil { login.isFinishing }
        assertEquals("com.renmevo.medicalkit.feature.main.MainActivity", nextStarted()?.component?.className)
        // After sign-in, the stored user holds the typed phone and a non-empty token.
        assertEquals("13800138000", UserSession.loadUser()?.platUser?.phone)
        assertTrue(UserSession.loadUser()?.token?.isNotEmpty() == true)
    }

    @Test
    fun refusesInvalidPhoneEmptyAndWrongCode() {
        val login = open()
        // Ten digits, one short of a full number, is refused on the device: the step stays
        // INPUT_PHONE and the server files no code for it.
        login.enter("1380013800")
        assertEquals("请输入正确的手机号", toastText())
        assertEquals(BindStep.INPUT_PHONE, login.currentStep)
        assertNull(server.smsCode("1380013800", "1"))

        login.enter("13900139000")
        waitUntil { login.currentStep == BindStep.SURE_CODE }
        // An empty code is refused with a toast at once, before any request is sent.
        login.enter("")
        assertEquals("请输入验证码", toastText())
        val right = server.smsCode("13900139000", "1")!!
        // The code chosen always differs from the issued one: 111111 if the real code is 000000,
        // otherwise 000000.
        login.enter(if (right == "000000") "111111" else "000000")
        // Only the server can reject a wrong code, so the test waits for the toast instead of
        // checking it right away.
        waitUntil { toastText() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertNull(UserSession.loadUser())
        // back goes to the phone step
        login.findViewById<View>(R.id.iv_login_back).performClick()
        assertEquals(BindStep.INPUT_PHONE, login.currentStep)
    }

    @Test
    fun signInWithWeChatBindsPhoneOnce() {
        // The server is started with the app's own APP_ID and APP_SECRET and kept in wechat, so
        // that closeScreens stops it.
        val server = WeChatServer.start(WXEntryActivity.APP_ID, WXEntryActivity.APP_SECRET).also { wechat = it }
        // The app finds this server through the system property, which teardown clears.
        System.setProperty("medicalkit.wechat", server.url())
        WeChatApp.install(app)
        val account = server.account("微信用户")

        // Opens a new login screen and taps the WeChat icon. It then takes the SendAuth request
        // the app sent and feeds WeChat's answer for the account back through WXEntryActivity,
        // waiting until that entry screen finishes.
        fun weChatSignIn(): LoginActivity {
            val login = open()
            login.findViewById<View>(R.id.iv_login_other_type_wechat).performClick()
            val request = WeChatApp.nextRequest(app)
            assertNotNull("no SendAuth request reached WeChat", request)
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, WeChatApp.answer(app, request, server, account)).setup()
            waitUntil { entry.get().isFinishing }
            return login
        }

        // a new WeChat user has no phone: the bind steps (code use 3), then MainActivity
        val login = weChatSignIn()
        // A new account stops at BIND_PHONE with the bind hint shown, instead of finishing.
        waitUntil { login.currentStep == BindStep.BIND_PHONE }
        assertEquals(View.VISIBLE, login.findViewById<TextView>(R.id.tv_login_bind_hint).visibility)
        // Binding waits for SURE_BIND_CODE rather than SURE_CODE before the code is entered.
        login.signInWithCode("13700137000", "3", BindStep.SURE_BIND_CODE)
        val user = UserSession.loadUser()!!.platUser
        assertEquals("13700137000", user.phone)
        // The stored user holds both the bound phone and the WeChat name.
        assertEquals("微信用户", user.wechatName)

        // the same WeChat account again: straight to MainActivity
        UserSession.logout()
        // The old screens are destroyed and forgotten before the second sign-in, so that only the
        // new screen observes WxEntryHolder and teardown does not destroy them a second time.
        controllers.forEach { it.pause().stop().destroy() }
        controllers.clear()
        val again = weChatSignIn()
        // No bind step this time: the account already has the phone, so the screen finishes
        // directly.
        waitUntil { again.isFinishing }
        assertEquals("com.renmevo.medicalkit.feature.main.MainActivity", nextStarted()?.component?.className)
        assertEquals("13700137000", UserSession.loadUser()?.platUser?.phone)
    }

    @Test
    fun privacyChoiceOnFirstStart() {
        val login = open(privacyChosen = false)
        // With no choice stored, opening the screen shows the consent dialog.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // both links open the bundled page
        for (link in listOf(R.id.tv_dialog_choose_message_user, R.id.tv_dialog_choose_message_privacy)) {
            // Each tap should start exactly one PrivacyActivity, and nextStarted consumes that
            // start before the next link is tapped.
            dialog.findViewById<View>(link).performClick()
            assertEquals(PrivacyActivity::class.java.name, nextStarted()?.component?.className)
        }
        // Built on its own to check the page both links open: the WebView loads the bundled
        // privacy.html, which holds the same heading that the toolbar shows.
        val page = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        assertEquals("file:///android_asset/privacy.html",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.wb_privacy)).lastLoadedUrl)
        assertTrue(app.assets.open("privacy.html").reader().readText().contains("隐私政策"))
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_tool_bar_title).text.toString())

        dialog.findViewById<View>(R.id.tv_dialog_choose_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel stores false rather than removing the key; with a default of true, this check
        // passes only if false was really written.
        assertFalse(SPUtils.getInstance().getBoolean("is_user_privacy", true))
        // a choice was stored: the next start asks no more
        login.finish()
        open(privacyChosen = false)
        // The latest dialog is still the old instance, so the second open showed no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() === dialog)

        // Removing the key brings back the first-start state, so the dialog shows again; tapping
        // sure stores true and closes it.
        SPUtils.getInstance().remove("is_user_privacy")
        open(privacyChosen = false)
        val again = ShadowDialog.getLatestDialog()
        again.findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        assertFalse(again.isShowing)
        assertTrue(SPUtils.getInstance().getBoolean("is_user_privacy", false))
    }

    @Test
    fun expiredSessionOpensLogin() {
        signIn("13600136000")
        // An open PrivacyActivity stands for any screen that must be closed when the app goes back
        // to login.
        val page = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        // the server forgets the session: the next call is answered with 10000
        server.reset()
        // Sends a request that gets the session-ending answer; the logout happens asynchronously,
        // so the test waits for the stored user to be cleared.
        MainViewModel().loadPersons()
        waitUntil { UserSession.loadUser() == null }
        assertEquals("登录已失效，请重新登录", toastText())
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(page.isFinishing)

        // 10004 and 20006 end the session the same way; other codes reach the listener
        for (code in listOf("10004", "20006")) {
            signIn("13600136000")
            val other = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
            var heard = false
            // heard stays false only if the wrapped listener never received a session-ending
            // result.
            val redirect = LoginRedirectListener(object : ResultListener<Result<String>> {
                override fun onResult(result: Result<String>) {
                    heard = true
                }
            })
            // The result's message becomes the toast, and the wrapper logs out, opens
            // LoginActivity and finishes the open screen.
            redirect.accept(Result(code, "会话已过期 $code", null))
            assertEquals("会话已过期 $code", toastText())
            assertNull(UserSession.loadUser())
            assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
            assertTrue(other.isFinishing)
            // a later reply finds no screen alive: nothing to redirect from, and nothing thrown
            redirect.accept(Result(code, "会话已过期 $code", null))
            assertNull(nextStarted())
            // Neither the first reply nor the repeated one reached the wrapped listener.
            assertFalse(heard)
        }
    }
}
