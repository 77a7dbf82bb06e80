/*
 * Shows a privacy page bundled in the app's assets inside a WebView, with the toolbar titled from
 * a string resource. initListener first sets up the WebView: it hides the scrollbars, turns on
 * JavaScript and DOM storage, swallows long presses and keeps link taps in the same view. Only
 * then does it load the asset page, so every setting already holds for the first load.
 */
package com.renmevo.medicalkit.feature.privacy

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity


class PrivacyActivity : BaseActivity() {

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.user_privacy)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initListener() {
        findViewById<WebView>(R.id.wb_privacy).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.wb_privacy).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.wb_privacy).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wb_privacy).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.wb_privacy).setOnLongClickListener(LongClickConsumer)
        findViewById<WebView>(R.id.wb_privacy).webViewClient = object : WebViewClient() {
            // Returning true keeps the page out of other browsers: a followed link is loaded into
            // wb_privacy itself.
            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                url: String?
            ): Boolean = true.also {
                // A null URL loads nothing, yet true is still returned, so that navigation is
                // simply dropped.
                if (url != null) {
                    findViewById<WebView>(R.id.wb_privacy).loadUrl(url)
                }
            }
        }

        findViewById<WebView>(R.id.wb_privacy).loadUrl("file:///android_asset/privacy.html")
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy

    // Consumes long presses on the page.
    object LongClickConsumer : View.OnLongClickListener {
        /**
         * Returning true marks the press as handled, so no default long-press action follows.
         */
        override fun onLongClick(view: View): Boolean = true
    }
}
