/*
 * Base class for the Robolectric tests. One StubServer is started lazily for the whole JVM, and
 * its URL is written to the medicalkit.backend system property when server is first used. Each
 * test begins with the server reset and the kit cache cleared. Tests sign in through the app's own
 * API client and drive asynchronous work by idling the main looper in waitUntil.
 */
package com.renmevo.medicalkit

import android.os.Looper
import app.api.DeviceRepository
import app.kit.data.KitRepository
import app.user.session.UserSession
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.data.model.UserInfo
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.widget.TextView
import stub.backend.StubServer

/**
 * Base of the app's tests: Robolectric, with the stand-in backend started once and the app's backend setting
 * (system property medicalkit.backend) pointed at it. Each test starts with an empty backend.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * start(0) takes any free port. Because the property is set inside lazy, it exists only
         * from the first access to server onward.
         */
        val server: StubServer by lazy {
            StubServer.start(0).also { System.setProperty("medicalkit.backend", it.url()) }
        }
    }

    @Before
    fun emptyBackend() {
        // JUnit runs this before each test, ahead of any @Before method declared in a subclass.
        server.reset()
        // the app's kit and plan lists are cached in a singleton that outlives a test
        KitRepository.clearCache()
    }

    /** Signs [phone] in through the app's own API (code from the SMS stand-in) and saves the session. */
    fun signIn(phone: String = "13800000001"): UserInfo {
        val client = DeviceRepository.getService()
        // blockingFirst waits on the test thread for the send-code reply, so the server has
        // already recorded a code when smsCode reads it.
        client.service.sendVerificationCode(client.body(GsonUtils.toJson(mapOf("use" to 1, "username" to phone, "loginType" to 4))))
            .blockingFirst()
        val code = server.smsCode(phone, "1")
        val login = mapOf("verificationCode" to code, "username" to phone, "loginType" to 4)
        // data!! fails the test when the login reply carries no user.
        val user = client.service.login(client.body(GsonUtils.toJson(login))).blockingFirst().data!!
        UserSession.saveUser(user)
        return user
    }

    /** The text of the latest toast: blankj's ToastUtils writes it into the toast's own view, not Toast.setText. */
    fun toastText(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        // Falls back to Robolectric's recorded text when the toast has no message TextView.
        return toast.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Runs the main looper until [condition] holds: replies from the backend arrive there. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The deadline uses the wall clock. The condition is checked before any idling, so a
        // condition that already holds returns after a single idle.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle after success drains any work that the same reply posted.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
