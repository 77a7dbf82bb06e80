package com.renmevo.medicalkit.feature.privacy

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity

import kotlinx.android.synthetic.main.activity_privacy.*

class PrivacyActivity : BaseActivity() {

    override fun initView() {
        tv_tool_bar_title.setText(R.string.user_privacy)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initListener() {
        wb_privacy.isHorizontalScrollBarEnabled = false
        wb_privacy.isVerticalScrollBarEnabled = false
        // The asset page runs with JavaScript and DOM storage turned on.
        wb_privacy.settings.javaScriptEnabled = true
        wb_privacy.settings.domStorageEnabled = true
        wb_privacy.setOnLongClickListener(LongClickConsumer)
        wb_privacy.webViewClient = object : WebViewClient() {
            // Returning true means wb_privacy never leaves the bundled asset page. A followed link
            // is loaded into the view with id wv_helper_content instead.
            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                url: String?
            ): Boolean = true.also {
                if (url != null) {
                    findViewById<WebView>(R.id.wv_helper_content).loadUrl(url)
                }
            }
        }

        wb_privacy.loadUrl("file:///android_asset/privacy.html")
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy

    // Consumes long presses on the page.
    object LongClickConsumer : View.OnLongClickListener {
        /**
         * Returning true marks the press as handled, so the WebView's own long-press handling
         * never runs.
         */
        override fun onLongClick(view: View): Boolean = true
    }
}
