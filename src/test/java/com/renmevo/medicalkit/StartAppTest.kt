/*
 * Runs the app as a first launch would. It starts a WeChat test server, installs the WeChat test
 * app, optionally signs a phone in, and builds the manifest's launcher Activity. After each screen
 * it idles the main looper until the screen starts another of the app's own Activities or 3 s
 * pass, and follows that Intent, for at most five screens. For the last screen it prints the
 * visible texts of the screen and of any showing dialog and saves them to screen.txt. It also
 * writes a PNG of the window under target/start, with the dialog drawn centred over a dimmed
 * layer. NATIVE graphics mode makes the drawing produce real pixels, and the qualifiers fix the
 * screen size.
 */
package com.renmevo.medicalkit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renmevo.medicalkit.wxapi.WXEntryActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.wechat.WeChatApp
import stub.wechat.WeChatServer
import java.io.File

/**
 * The start runner (README): the stand-in backend is up (AppTest) and the app's backend setting points at it, and so
 * are the WeChat stand-ins (stubs/wechat); this
 * opens the manifest's launcher Activity as a fresh install would, follows the Activities the app itself starts
 * (a first start without a session is sent to sign-in), then prints the texts on the last screen and writes it to
 * target/start/<Activity>.png, the texts also to target/start/screen.txt.
 * -Dstart.phone=13800138000 signs that phone in first (through the app's API), to start on the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppTest : AppTest() {
    /**
     * A getter, so each access returns the application of the running test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val out = File("target/start")

    @Test
    fun start() {
        // the other stand-ins: WeChat's sign-in server and the WeChat app (the push SDK's is compiled into the app)
        val wechat = WeChatServer.start(WXEntryActivity.APP_ID, WXEntryActivity.APP_SECRET)
        System.setProperty("medicalkit.wechat", wechat.url())
        WeChatApp.install(app)
        // A blank or absent start.phone skips sign-in, so the run starts without a session.
        System.getProperty("start.phone")?.takeIf { it.isNotBlank() }?.let { signIn(it) }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("the manifest names no launcher Activity", intent)
        var shown: Activity? = null
        var screens = 0
        // screens++ < 5 caps the chain at five Activities even when screens keep starting one
        // another.
        while (intent != null && screens++ < 5) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            shown = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            // Only Intents for this package are followed; an external Intent, or none at all, ends
            // the loop and the current screen is reported.
            intent = shadowOf(app).nextStartedActivity?.takeIf { it.component?.packageName == app.packageName }
        }
        report(shown!!)
        wechat.stop()
    }

    /** Lets the replies of the backend arrive (on the main looper) until the app starts another screen or 3 s pass. */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        // peek leaves the started Intent in place, so that nextStartedActivity in start() can take
        // it.
        while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun report(activity: Activity) {
        val root = activity.window.decorView
        // Only a dialog that is still showing is reported, since the latest dialog may already
        // have been dismissed.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val lines = mutableListOf("[${activity.javaClass.name}]")
        texts(root, lines)
        dialog?.let { lines += "[dialog ${it.javaClass.name}]"; texts(it.window!!.decorView, lines) }
        val text = lines.joinToString("\n")
        println(text)
        out.mkdirs()
        File(out, "screen.txt").writeText(text + "\n")

        // The bitmap takes the decor view's laid-out size, which the qualifiers fix.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawColor(Color.argb(0x80, 0, 0, 0))
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        val png = File(out, "${activity.javaClass.simpleName}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    private fun texts(view: View, lines: MutableList<String>) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView) {
            // An empty EditText contributes its hint instead, and blank texts are dropped.
            val shown = view.text?.toString().orEmpty().ifEmpty { if (view is EditText) view.hint?.toString().orEmpty() else "" }
            if (shown.isNotBlank()) lines += shown
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), lines)
    }
}
