/*
 * Checks the feedback screen. A valid form is stored in the server's feedback table with the
 * signed-in user's id and a device description, then thanked with a toast and closed. Invalid
 * forms are refused one field at a time.
 */
package com.renmevo.medicalkit.me

import android.widget.EditText
import android.widget.TextView
import com.renmevo.medicalkit.AppTest
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.feature.feedback.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MeFeedbackTest : AppTest() {

    /**
     * Sets all three fields on every call before tapping save, so each attempt replaces the text
     * of the previous one; problem defaults to empty.
     */
    private fun FeedbackActivity.send(phone: String, title: String, problem: String = "") {
        findViewById<EditText>(R.id.edt_feedback_phone).setText(phone)
        findViewById<EditText>(R.id.edt_feedback_problem_title).setText(title)
        findViewById<EditText>(R.id.edt_feedback_problem).setText(problem)
        findViewById<TextView>(R.id.tv_feedback_save).performClick()
    }

    @Test
    fun feedbackIsSentThankedAndClosed() {
        signIn("13800000004")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.send("13900000000", "药箱离线", "昨晚开始一直离线")
        waitUntil { screen.isFinishing }
        assertEquals("感谢您的反馈", toastText())
        val row = server.table("feedback").single()
        assertEquals("13900000000", row["phone"])
        assertEquals("药箱离线", row["title"])
        assertEquals("昨晚开始一直离线", row["particulars"])
        // The row is tied to the signed-in user's id, stored as a string.
        assertEquals(server.user("13800000004")["id"].toString(), row["platUserId"])
        // phoneModel is checked only for its _android= part.
        assertTrue(row["phoneModel"].toString().contains("_android="))
    }

    @Test
    fun fieldsAreCheckedInOrder() {
        signIn("13800000004")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // An empty phone, then a malformed phone, then a whitespace-only title are refused in that
        // order with separate toasts, and nothing is stored.
        screen.send("", "")
        assertEquals("请输入联系电话", toastText())
        screen.send("12345", "")
        assertEquals("手机号格式不正确", toastText())
        screen.send("13900000000", " ")
        assertEquals("请输入问题标题", toastText())
        assertTrue(server.table("feedback").isEmpty())
        assertTrue(!screen.isFinishing)
    }
}
