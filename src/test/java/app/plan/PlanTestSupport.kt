/*
 * Shared steps for the plan tests, built on AppTest's empty backend and sign-in. Plans are made
 * through DeviceRepository as the app makes them, and read back from the server's plans table as
 * PlanInfo. Fragments are hosted in a bare themed FragmentActivity. Every helper that waits runs
 * the main looper through waitUntil, because backend replies are delivered there.
 */
package app.plan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.DeviceRepository
import app.kit.data.KitRepository
import app.net.callback.ResultListener
import com.google.gson.Gson
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.PlanInfo
import com.renmevo.medicalkit.network.bean.Result
import com.renmevo.medicalkit.widget.time.wheel.WheelVew
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Shared steps of the plan tests: plans and kits made through the app's API, fragments hosted, dialogs driven. */
abstract class PlanTestSupport : AppTest() {

    /** The repository keeps the kit list and plan lists between tests; each test starts without them. */
    @Before
    fun clearLists() {
        KitRepository.clearCache()
    }

    /**
     * Dates are relative to the device clock: day(0) is today and day(2) is two days later,
     * formatted as yyyy-MM-dd by default. Calendar.add rolls the month and year, so an offset that
     * crosses a month boundary still gives a valid date.
     */
    fun day(offset: Int, pattern: String = "yyyy-MM-dd"): String =
            SimpleDateFormat(pattern, Locale.getDefault()).format(Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, offset)
            }.time)

    /** A kit of the user, as the kit screens would have stored it. */
    fun addKit(userId: String, name: String): String {
        // Ids come from the server's counter, and macCode is MAC followed by that id, so every kit
        // added here has a distinct code.
        val id = server.nextId()
        server.table("kits").add(mutableMapOf<String, Any?>("id" to id, "name" to name, "macCode" to "MAC$id",
                "state" to 1, "aly" to 1, "faultCause" to "", "wifiName" to "", "temperature" to 20.0,
                "humidity" to 40.0, "platUserId" to userId))
        return id
    }

    /** Adds a plan through DeviceRepository.addPlan and returns the stored plan as the app reads it. */
    fun addPlan(name: String, start: String, end: String?, times: List<String>, macId: String = ""): PlanInfo {
        var reply: Result<String>? = null
        // fall is always 1 here, and longTime is derived from end: a null end means a long-term
        // plan.
        DeviceRepository.addPlan(macId = macId, name = name, fall = 1, start = start, end = end,
                takeList = times, longTime = end == null,
                resultListener = object : ResultListener<Result<String>> {
                    override fun onResult(result: Result<String>) {
                        reply = result
                    }
                })
        // The listener runs on the main looper, so the wait has to idle it. check then fails the
        // test with the server's error text whenever the code is not 200.
        waitUntil { reply != null }
        check(reply!!.code == "200") { reply!!.error ?: "" }
        // Reads the plan back by name, so plan names must be unique within a test.
        return storedPlan(name)!!
    }

    /**
     * Converts the stored map to PlanInfo by a Gson round trip, and returns null when no plan has
     * that name.
     */
    fun storedPlan(name: String): PlanInfo? =
            server.table("plans").firstOrNull { it["name"] == name }?.let { Gson().fromJson(Gson().toJson(it), PlanInfo::class.java) }

    /** The text of the toast that [action] shows . */
    fun toastOf(action: () -> Unit): CharSequence? {
        // Clearing the toast record first means only a toast shown by action can end the wait.
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getLatestToast() != null }
        return toastText()
    }

    /**
     * The theme is set before setup so the views inflate with the app's styles. commitNow attaches
     * the fragment synchronously, so its view exists on return.
     */
    fun <F : Fragment> host(fragment: F, args: Bundle? = null): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).also {
            it.get().setTheme(R.style.AppTheme)
        }.setup().get()
        fragment.arguments = args
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Scrolls first so the row gets bound, then waits for its holder. A position outside the
     * adapter ends in waitUntil's timeout.
     */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Draws the time dialog's wheels once, as the screen would, so their centre rows count as selected. */
    fun drawWheels() {
        val dialog = ShadowDialog.getLatestDialog()
        for (id in listOf(R.id.hour_dialog_time, R.id.minute_dialog_time)) {
            val wheel = dialog.findViewById<WheelVew>(id)
            // Each wheel is given an exact 300 by 600 px size and drawn into an off-screen bitmap.
            wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            wheel.layout(0, 0, 300, 600)
            wheel.draw(Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888)))
        }
    }
}
