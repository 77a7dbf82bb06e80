/*
 * Shows help topics as a vertical list beside a WebView that displays the selected topic's page.
 * Topics arrive through the view model's helpers LiveData. On a "200" code the first topic is
 * marked selected and loaded, then the list goes to the adapter; any other code shows the response
 * error in a toast. Tapping a topic loads its tokenUrl and moves the selection flag to it, and
 * links followed inside the page load in the same WebView.
 */
package com.renmevo.medicalkit.feature.helper

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.helper.HelperAdapter
import app.helper.HelperListViewModel
import com.blankj.utilcode.util.ToastUtils
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity
import com.renmevo.medicalkit.data.model.HelperInfo

class HelperActivity : BaseActivity() {
    companion object {
        private const val DEFAULT_POSITION = 0
    }

    /**
     * Built on first use; the click handler looks up the WebView only when an item is tapped.
     */
    private val adapter by lazy {
        HelperAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                val info = adapter.data[position] as HelperInfo
                findViewById<WebView>(R.id.wv_helper_content).loadUrl(info.tokenUrl)
                // Only the clicked entry stays selected
                adapter.data.forEachIndexed { index, item ->
                    if (item is HelperInfo) {
                        // Only entries whose selection flag actually changes are updated and
                        // passed to notifyItemChanged, so clicking the selected entry again
                        // touches no rows.
                        if (item.isSelect != (index == position)) {
                            item.isSelect = (index == position)
                            adapter.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }
    private val viewModel by viewModels<HelperListViewModel>()

    override fun getLayoutId() = R.layout.base_activity_helper

    override fun initListener() {
        findViewById<RecyclerView>(R.id.rv_helper_title).run {
            layoutManager = LinearLayoutManager(this@HelperActivity, RecyclerView.VERTICAL, false)
            adapter = this@HelperActivity.adapter
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        findViewById<WebView>(R.id.wv_helper_content).run {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Returning true consumes every long press, so the WebView does not run its own
            // long-press handling.
            setOnLongClickListener(LongClickBlocker)
            webViewClient = object : WebViewClient() {
                // Every navigation is handled here: a non-null URL is loaded into the same
                // WebView, and returning true stops the default handling. A null URL loads
                // nothing.
                override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                    url?.run {
                        this@HelperActivity.findViewById<WebView>(R.id.wv_helper_content).loadUrl(url)
                    }
                    return true
                }
            }
            webChromeClient = ProgressChromeClient()
        }
        viewModel.helpers.observe(this) { response ->
            if ("200" == response.code) {
                response.data?.run {
                    content?.let { helperList ->
                        val list = arrayListOf<HelperInfo>().apply { addAll(helperList) }
                        // With an empty list takeIf yields null, so nothing is selected or loaded
                        // and the adapter gets an empty list. With three items, only index 0 is
                        // flagged and loaded.
                        list.takeIf { list.size > DEFAULT_POSITION }
                            ?.run { this[DEFAULT_POSITION] }
                            ?.run {
                                isSelect = true
                                findViewById<WebView>(R.id.wv_helper_content).loadUrl(tokenUrl)
                            }
                        adapter.setList(list)
                    }
                }
            } else {
                ToastUtils.showShort(response.error)
            }
        }

    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.common_helper)
    }

    private class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {}
    }

    private object LongClickBlocker : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean = true
    }
}
