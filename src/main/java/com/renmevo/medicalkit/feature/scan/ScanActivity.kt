package com.renmevo.medicalkit.feature.scan

import android.os.Bundle

import androidx.fragment.app.commit

import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity

import e.i.a.i

import kotlinx.android.synthetic.main.activity_scan.*

class ScanActivity : BaseActivity() {
    override fun initView() {
        tv_tool_bar_title.setText(R.string.scan)
        supportFragmentManager.commit {
            // replace removes any fragment already in fl_content, and the empty Bundle keeps
            // arguments non-null.
            replace(R.id.fl_content, i().apply { arguments = Bundle() })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_scan
}
