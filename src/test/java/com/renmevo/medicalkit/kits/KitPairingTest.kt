package com.renmevo.medicalkit.kits

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.kit.data.KitRepository
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.add.KitConnectActivity
import com.renmevo.medicalkit.feature.add.KitWifiDeployActivity
import com.renmevo.medicalkit.feature.add.KitWifiPasswordDeployActivity
import com.renmevo.medicalkit.feature.kit.KitListActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import stub.kit.KitStandIn
import java.util.concurrent.TimeUnit

/** Pairing a kit: KitConnectActivity -> KitWifiDeployActivity -> KitWifiPasswordDeployActivity -> DeployResultHandler. */
class KitPairingTest : AppTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Callbacks already handed a network, so deliverNetwork answers only requests made since its
     * last call.
     */
    private val delivered = mutableSetOf<ConnectivityManager.NetworkCallback>()
    private lateinit var kit: KitStandIn

    @Before
    fun setUpKit() {
        KitRepository.clearCache()
        signIn("13800000001")
        kit = KitStandIn.start(server, "A4:CF:12:00:00:01")
        System.setProperty("medicalkit.kit", kit.address())
        // Location permission and an enabled GPS provider are granted up front, since WiFi
        // scanning on Android depends on them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        @Suppress("DEPRECATION") wifi.setWifiEnabled(true)
        // The kit SSIDs appear more than once with different strengths, and Home twice, so the
        // screens must merge rows per SSID. The first kit is seen at -70 and -40, and the scan
        // test expects one row at -40.
        shadowOf(wifi).setScanResults(
            listOf(scan("JMI-0001", -70), scan("Home", -50), scan("JMI-0001", -40), scan("JMI-0002", -60), scan("Home", -30))
        )
    }

    @After
    fun tearDownKit() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        kit.close()
        // Resets the computation scheduler that aKitThatStaysOfflineIsNotRegistered swaps for a
        // test clock.
        RxJavaPlugins.reset()
    }

    @Test
    fun pairsAKitAndRegistersIt() {
        // The list is opened first and kept as a controller, so its refresh after pairing can be
        // checked at the end.
        val list = start(KitListActivity::class.java)
        val deploy = openDeployScreen()
        // Kit access points are left out and the two Home results become one row.
        assertEquals(listOf("Home"), deploy.adapter.data.map { it.SSID })

        enterPassword(deploy, "home-pass")
        waitUntil { server.where("kits", "macCode", kit.mac).isNotEmpty() }
        // The kit receives the exchange in order: first the SSID it was joined on, then the home
        // WiFi name and password.
        assertEquals(mapOf("ssid" to "JMI-0001"), kit.received[0])
        assertEquals(mapOf("name" to "Home", "password" to "home-pass"), kit.received[1])
        waitUntil { dialogText(R.id.tv_dialog_choose_title) == "添加成功" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        assertTrue(deploy.isFinishing)
        // The list goes from zero rows to the newly registered kit.
        waitUntil { list.get().let { it.findViewById<RecyclerView>(R.id.rv_kit_list_content).adapter!!.itemCount == 1 } }
    }

    @Test
    fun scanShowsOneRowPerKitWithTheStrongestSignal() {
        val connect = start(KitConnectActivity::class.java).get()
        connect.findViewById<View>(R.id.tv_add_kit_search).performClick()
        // Five scan results collapse to two kit rows, and Home is excluded.
        waitUntil { connect.adapter.data.size == 2 }
        assertEquals(listOf("JMI-0001" to -40, "JMI-0002" to -60), connect.adapter.data.map { it.SSID to it.level })
    }

    @Test
    fun anUnreachableKitShowsTheDisconnectDialog() {
        kit.close()
        val connect = start(KitConnectActivity::class.java).get()
        connect.findViewById<View>(R.id.tv_add_kit_search).performClick()
        waitUntil { connect.adapter.data.isNotEmpty() }
        row(connect.findViewById(R.id.rv_add_kit_content), 0).findViewById<View>(R.id.tv_item_wifi_btn).performClick()
        // Two deliveries are needed, one for each network request the join makes.
        deliverNetwork()
        deliverNetwork()
        waitUntil { dialogText(R.id.tv_dialog_choose_title) == "连接已断开" }
        assertEquals("连接药箱失败，请重试", dialogText(R.id.tv_dialog_choose_message))
        // No next screen is started after a failed connection.
        assertEquals(null, shadowOf(connect).peekNextStartedActivity())
        // the next attempt shows the connecting text again, and its button cancels the join
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        row(connect.findViewById(R.id.rv_add_kit_content), 0).findViewById<View>(R.id.tv_item_wifi_btn).performClick()
        assertEquals("正在连接药箱", dialogText(R.id.tv_dialog_choose_title))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_choose_sure).performClick()
        // The cancel button both closes the dialog and unregisters every pending network callback.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }

    @Test
    fun anEmptyPasswordIsRefused() {
        val deploy = openDeployScreen()
        // The password field is left empty on purpose.
        row(deploy.findViewById(R.id.rv_kit_wifi_content), 0).findViewById<View>(R.id.tv_item_wifi_btn).performClick()
        val request = shadowOf(deploy).nextStartedActivityForResult.intent
        val password = start(KitWifiPasswordDeployActivity::class.java, request).get()
        password.findViewById<View>(R.id.tv_kit_password_sure).performClick()
        assertEquals("请输入WiFi密码", shownToast())
        assertTrue(!password.isFinishing)
    }

    @Test
    fun aRefusedExchangeStepShowsItsReason() {
        kit.refuse = "ssid"
        val deploy = openDeployScreen()
        enterPassword(deploy, "home-pass")
        waitUntil { dialogText(R.id.tv_dialog_choose_title) == "配网失败" }
        assertEquals("药箱拒绝了配网请求", dialogText(R.id.tv_dialog_choose_message))
        assertTrue(server.table("kits").isEmpty())
    }

    @Test
    fun aKitWithoutMacIsNotRegistered() {
        kit.refuse = "config"
        val deploy = openDeployScreen()
        enterPassword(deploy, "home-pass")
        waitUntil { dialogText(R.id.tv_dialog_choose_message) == "药箱未返回设备信息" }
        assertTrue(server.table("kits").isEmpty())
    }

    @Test
    fun aKitThatStaysOfflineIsNotRegistered() {
        kit.comesOnline = false
        val deploy = openDeployScreen()
        // The test clock is installed only after the deploy screen is open, so only work scheduled
        // from here on runs on it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        enterPassword(deploy, "home-pass")
        // the app polls queryAly every 3 s until the kit is online, ten times at most
        waitUntil {
            // Each poll moves the clock one 3-second polling interval.
            clock.advanceTimeBy(3, TimeUnit.SECONDS)
            dialogText(R.id.tv_dialog_choose_message) == "药箱未上线，请重试"
        }
        assertEquals(3, kit.received.size)
        // A kit that never comes online leaves no kit row.
        assertTrue(server.table("kits").isEmpty())
    }

    /** The first screen: scan, tap the first kit, join its access point and open the TCP link. */
    private fun openDeployScreen(): KitWifiDeployActivity {
        val connect = start(KitConnectActivity::class.java).get()
        connect.findViewById<View>(R.id.tv_add_kit_search).performClick()
        waitUntil { connect.adapter.data.isNotEmpty() }
        row(connect.findViewById(R.id.rv_add_kit_content), 0).findViewById<View>(R.id.tv_item_wifi_btn).performClick()
        // The connecting dialog shows as soon as the row is tapped, before any network arrives.
        assertEquals("正在连接药箱", dialogText(R.id.tv_dialog_choose_title))
        deliverNetwork() // the kit's access point is joined
        deliverNetwork() // the socket is bound to it
        waitUntil { shadowOf(connect).peekNextStartedActivity() != null }
        assertEquals("药箱连接成功", shownToast())
        val next = shadowOf(connect).nextStartedActivity
        // The next screen receives the SSID of the tapped kit, the strongest one in row 0, under
        // key.
        assertEquals("JMI-0001", next.getStringExtra("key"))
        // The deploy screen is started with the very intent the connect screen sent.
        val deploy = start(KitWifiDeployActivity::class.java, next).get()
        waitUntil { deploy.adapter.data.isNotEmpty() }
        return deploy
    }

    /** The home WiFi row, its password screen, and the password handed back. */
    private fun enterPassword(deploy: KitWifiDeployActivity, text: String) {
        row(deploy.findViewById(R.id.rv_kit_wifi_content), 0).findViewById<View>(R.id.tv_item_wifi_btn).performClick()
        // The deploy screen starts the password screen for result, so the test builds it from that
        // request.
        val request = shadowOf(deploy).nextStartedActivityForResult.intent
        val password = start(KitWifiPasswordDeployActivity::class.java, request).get()
        password.findViewById<EditText>(R.id.edt_kit_password_message).setText(text)
        password.findViewById<View>(R.id.tv_kit_password_sure).performClick()
        // A non-empty password closes the password screen.
        assertTrue(password.isFinishing)
        // Hands the password screen's result back to the deploy screen as RESULT_OK, as the system
        // would.
        shadowOf(deploy).receiveResult(request, Activity.RESULT_OK, shadowOf(password).resultIntent)
    }

    /** Gives every network request not yet answered its network, as the system does once a WiFi is up. */
    private fun deliverNetwork() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // add returns false for a callback already in delivered, so the filter keeps only new
        // requests and records them in one step.
        val pending = shadowOf(cm).networkCallbacks.filter { delivered.add(it) }
        // Fails if the app has no request waiting, for example when a join was never attempted.
        assertTrue(pending.isNotEmpty())
        // Networks get distinct ids: the first callback delivered gets 101, the next 102.
        pending.forEach { it.onAvailable(ShadowNetwork.newInstance(100 + delivered.size)) }
    }

    /**
     * Returns the controller, not the activity, so a test can keep a screen and call get on it
     * later.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }



    private fun scan(ssid: String, level: Int) = ScanResult().apply {
        SSID = ssid
        // The BSSID ends with the low byte of the SSID hash and the negated level in hex; level
        // -40 ends in 28. Repeated SSIDs at different levels therefore get distinct BSSIDs.
        BSSID = "02:00:00:00:" + (ssid.hashCode() and 0xff).toString(16).padStart(2, '0') + ":" + (-level).toString(16).padStart(2, '0')
        this.level = level
    }
}
