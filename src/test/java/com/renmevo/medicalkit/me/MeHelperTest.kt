/*
 * Checks the helper screen. Topics seeded in the server's helpers table are listed, and the first
 * is loaded into the WebView with the session token appended. Tapping another topic loads it and
 * moves the selection to its row.
 */
package com.renmevo.medicalkit.me

import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.session.UserSession
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.helper.HelperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MeHelperTest : AppTest() {

    @Test
    fun topicsListedFirstOpenedAndAnotherOnTap() {
        signIn("13800000005")
        // Two topics with ids 1 and 2 whose urls already carry a query, which is why the token is
        // joined with &.
        val pages = listOf("如何添加药品", "如何绑定药箱").mapIndexed { i, name ->
            mutableMapOf<String, Any?>("id" to "${i + 1}", "name" to name, "url" to "${server.url()}help/page?id=${i + 1}")
                .also { server.table("helpers").add(it) }
        }
        val screen = Robolectric.buildActivity(HelperActivity::class.java).setup().get()
        assertEquals("用药助手", screen.findViewById<TextView>(R.id.tv_tool_bar_title).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.rv_helper_title)
        waitUntil { list.adapter!!.itemCount == 2 }
        val web = shadowOf(screen.findViewById<WebView>(R.id.wv_helper_content))
        val token = UserSession.getToken()
        assertEquals("${pages[0]["url"]}&token=$token", web.lastLoadedUrl)

        // Holders exist only after a layout. The list is laid out again after the tap, so the
        // rows' selected state is read from a layout made after the selection changed.
        list.measure(0, 0); list.layout(0, 0, 300, 1200)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("${pages[1]["url"]}&token=$token", web.lastLoadedUrl)
        list.measure(0, 0); list.layout(0, 0, 300, 1200)
        assertFalse(list.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        assertTrue(list.findViewHolderForAdapterPosition(1)!!.itemView.isSelected)
    }
}
