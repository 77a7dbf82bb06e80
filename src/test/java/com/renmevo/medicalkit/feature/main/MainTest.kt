/*
 * Checks MainActivity after a sign-in in four ways. The bottom tabs switch fragments found by tag,
 * and pull-to-refresh replaces the visible tab's fragment. Push registration waits for privacy
 * consent, and the location permission answer ends up in MainViewModel. open() signs in with the
 * inherited helper before building the activity, and idle() runs the queued main-looper work, so
 * that fragment transactions and LiveData posts land before the asserts.
 */
package com.renmevo.medicalkit.feature.main

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.SPUtils
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.tencent.android.tpush.XGPushConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private fun open(): MainActivity {
        signIn("13500135000")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The tabs' fragments (Glide adds one of its own). */
    private fun MainActivity.tabs() = supportFragmentManager.fragments.filter { it.tag in setOf("home", "expiry", "plan", "me") }

    @Test
    fun tabsSwitchByTagAndRefreshRecreatesTheVisibleOne() {
        val main = open()
        val tabs = mapOf(R.id.cl_main_bottom_expiry to "expiry", R.id.cl_main_bottom_plan to "plan",
            R.id.cl_main_bottom_me to "me", R.id.cl_main_bottom_home to "home")
        assertTrue(main.findViewById<View>(R.id.cl_main_bottom_home).isSelected)
        // Each tab is clicked in turn: exactly one bottom item must then be selected, and every
        // other tab fragment is held at STARTED and hidden. So tabs are hidden, not removed, as
        // the count of 4 after the loop confirms.
        for ((id, tag) in tabs) {
            main.findViewById<View>(id).performClick()
            idle()
            tabs.keys.forEach { assertEquals(it == id, main.findViewById<View>(it).isSelected) }
            // only the selected tab's fragment is shown and resumed
            main.tabs().forEach {
                assertEquals(it.tag, it.tag == tag, it.isVisible)
                assertEquals(it.tag, if (it.tag == tag) Lifecycle.State.RESUMED else Lifecycle.State.STARTED, it.lifecycle.currentState)
            }
        }
        assertEquals(4, main.tabs().size)

        val before = main.supportFragmentManager.findFragmentByTag("home")
        val srl = main.findViewById<SwipeRefreshLayout>(R.id.srl_main_content)
        // The refresh listener is private, so it is read through reflection from
        // SwipeRefreshLayout's mListener field and called directly, as a swipe would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        val after = main.supportFragmentManager.findFragmentByTag("home")!!
        // A different instance under "home" shows the fragment was recreated; a count that stays
        // at 4 shows it replaced the old one instead of being added beside it.
        assertNotSame(before, after)
        assertTrue(after.isVisible)
        assertEquals(4, main.tabs().size)
    }

    @Test
    fun pushRegistersOnlyAfterConsent() {
        // With consent stored as false, the token stays empty; once true is stored, a newly built
        // MainActivity registers and gets a non-empty token.
        SPUtils.getInstance().put("is_user_privacy", false)
        open()
        assertEquals("", XGPushConfig.getToken(app))
        SPUtils.getInstance().put("is_user_privacy", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(XGPushConfig.getToken(app).isNotEmpty())
    }

    @Test
    fun homeTabAsksForLocationAndHandsTheAnswerOn() {
        // granted: the answer reaches the home tab's weather code at once
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = open()
        idle()
        // With the permission already granted, both values are true after idling, and no request
        // is made.
        assertEquals(true, main.viewModel.locationRefresh.value)
        assertEquals(true, main.viewModel.locationPermission.value)

        // denied: the system asks, the user refuses
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val other = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The user's refusal is simulated by calling onRequestPermissionsResult with DENIED for
        // each requested permission, in an array of the same size.
        val asked = shadowOf(other).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        other.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals(false, other.viewModel.locationPermission.value)
    }
}
