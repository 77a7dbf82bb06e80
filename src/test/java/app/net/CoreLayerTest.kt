/*
 * Runs the networking layer end to end. It covers the session token on requests, the forced logout
 * when a session ends elsewhere, how client-side failures become Result codes, and restoring the
 * signed-in user from storage. Holder plays the caller and keeps the Result it is handed. Each
 * test polls with waitUntil until that Result or a started activity appears.
 */
package app.net

import android.os.Looper
import app.api.DeviceRepository
import app.api2.ApiClient
import app.net.callback.CompleteRunnable
import app.net.callback.ErrorHandler
import app.net.callback.LoginRedirectListener
import app.net.callback.ResultListener
import app.user.session.UserSession
import com.blankj.utilcode.util.GsonUtils
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.feature.login.LoginActivity
import com.renmevo.medicalkit.feature.privacy.PrivacyActivity
import com.renmevo.medicalkit.network.bean.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket

class CoreLayerTest : AppTest() {
    /**
     * Keeps only the latest Result, and stays null when the callbacks never call back; the logout
     * test relies on that.
     */
    private class Holder<T : Result<*>> : ResultListener<T> {
        var result: T? = null
        override fun onResult(result: T) {
            this.result = result
        }
    }

    @Test
    fun requestCarriesTheSessionToken() {
        signIn()
        val holder = Holder<Result<String>>()
        // An id that matches no kit still needs an authenticated request, so only the code of the
        // answer matters.
        DeviceRepository.deleteKit("no-such-kit", holder)
        waitUntil { holder.result != null }
        // the backend knew the session: it answered the request itself instead of "10000"
        assertEquals(true, holder.result!!.code != "10000")
    }

    @Test
    fun sessionEndedElsewhereOpensTheLoginScreen() {
        val first = signIn()
        val screen = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        signIn() // the same phone signs in again: the first session ends with code 10004
        // Restores the ended session's user, token included, as the current one, so the next
        // request is sent with it.
        UserSession.saveUser(first)
        val holder = Holder<Result<String>>()
        DeviceRepository.deleteKit("1", holder)
        // The logout path starts the login screen from the activity on screen, and the caller's
        // listener is never called.
        waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertNull(holder.result)
        assertEquals("账号已在其他设备登录", toastText())
        assertNull(UserSession.loadUser())
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** What the app's client and callbacks hand the caller when a code is asked of the backend at [port]. */
    private fun askCodeAt(port: Int): Result<String>? {
        val backend = System.getProperty("medicalkit.backend")
        // The property is changed only while ApiClient is built, and finally restores it for the
        // other tests.
        System.setProperty("medicalkit.backend", "http://127.0.0.1:$port/")
        val client = try { ApiClient() } finally { System.setProperty("medicalkit.backend", backend) }
        val holder = Holder<Result<String>>()
        // The same subscriber trio the app uses: LoginRedirectListener for answers, ErrorHandler
        // for failures and CompleteRunnable on completion.
        client.applySchedulers(client.service.sendVerificationCode(client.body(GsonUtils.toJson(mapOf("username" to "1")))))
            .subscribe(LoginRedirectListener(holder), ErrorHandler(holder), CompleteRunnable(holder))
        waitUntil { holder.result != null }
        return holder.result
    }

    @Test
    fun networkFailureReachesTheCallerAsCode000() {
        // Binding port 0 yields a free port; closing the socket leaves nothing listening, so the
        // connection is refused.
        val port = ServerSocket(0).use { it.localPort } // nothing listens there any more
        assertEquals(Result("000", "网络连接失败，请检查网络", null), askCodeAt(port))
    }

    @Test
    fun anHttpErrorStatusReachesTheCallerWithThatCode() {
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 403 with no body (length -1), so the Result code can come only from
        // the HTTP status.
        refusing.createContext("/") { it.sendResponseHeaders(403, -1); it.close() }
        refusing.start()
        try {
            assertEquals(Result("403", "未知错误", null), askCodeAt(refusing.address.port))
        } finally {
            refusing.stop(0)
        }
    }

    @Test
    fun sessionSurvivesAProcessRestart() {
        val user = signIn()
        // a new process starts with nothing in memory: only SharedPreferences remain
        UserSession::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(UserSession, null)
        assertEquals(user, UserSession.loadUser())
        assertEquals(user.token, UserSession.getToken())
        // Drains tasks queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
