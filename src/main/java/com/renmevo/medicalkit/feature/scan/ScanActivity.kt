/*
 * Shows a scan screen: the toolbar gets its title and a CaptureFragment is placed in fl_content.
 */
package com.renmevo.medicalkit.feature.scan

import android.os.Bundle

import androidx.fragment.app.commit

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity

import com.king.zxing.CaptureFragment

import android.widget.TextView

class ScanActivity : BaseActivity() {
    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.scan)
        supportFragmentManager.commit {
            // replace removes any fragment already in fl_content, and the new fragment's arguments
            // is an empty Bundle.
            replace(R.id.fl_content, CaptureFragment().apply { arguments = Bundle() })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_scan
}
