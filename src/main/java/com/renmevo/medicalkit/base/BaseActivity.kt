/*
 * Base screen that subclasses extend: onCreate sets light status-bar mode, inflates getLayoutId,
 * then calls initView, initListener and initData in that order. Resources are rescaled against a
 * 1080-wide design. progressListener shows or hides one shared WaitDialog per ProgressStatus.
 * Touches that no child view consumes hide the soft keyboard.
 */
package com.renmevo.medicalkit.base

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.data.model.ProgressStatus

import app.kit.dialog.WaitDialog

import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils

abstract class BaseActivity : AppCompatActivity() {

    open fun initStatusBar() {
        BarUtils.setStatusBarLightMode(window, true)
    }

    abstract fun getLayoutId(): Int
    open fun initView() {
    }

    open fun initListener() {
    }

    open fun initData() {
    }

    /**
     * Only the toolbar back view finishes the screen; a null view or any other id does nothing.
     */
    fun close(v: View?) {
        when (v?.id) {
            R.id.iv_tool_bar_back -> finish()
        }
    }

    /**
     * The dialog is built on first use, normally the first progress event.
     */
    val loadingDialog by lazy { WaitDialog(this) }

    /**
     * Any status other than SHOW hides the dialog.
     */
    val progressListener = { progress: ProgressStatus ->
        if (ProgressStatus.SHOW == progress) {
            loadingDialog.show()
        } else {
            loadingDialog.hide()
        }
    }

    //按 1080 宽的设计稿适配屏幕尺寸
    override fun getResources(): Resources {
        val resources = super.getResources()
        return AdaptScreenUtils.adaptWidth(resources, 1080)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()
        // The layout must be set before initView so the hooks can find their views.
        setContentView(getLayoutId())
        initView()
        initListener()
        initData()
    }

    //处理点击空白区域隐藏键盘
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (currentFocus != null) {
            window?.run {
                var focusView = currentFocus
                if (null == focusView) {
                    var tagView: View?
                    decorView.apply {
                        tagView = findViewWithTag("keyboardTagView")
                        if (null == tagView) {
                            tagView = EditText(this@run.context)
                            tagView!!.tag = "keyboardTagView"
                            (this as ViewGroup).addView(tagView, 0, 0)
                        }
                    }
                    focusView = tagView!!
                    tagView!!.requestFocus()
                }
                // Uses the app context from Utils, which MedicalKitApplication initializes, and
                // the focused view's window token.
                val inputManager: InputMethodManager? =
                    Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputManager?.hideSoftInputFromWindow(focusView.windowToken, 0)
            }
        }
        // The event is still passed on after the keyboard is hidden.
        return super.onTouchEvent(event)
    }

}
