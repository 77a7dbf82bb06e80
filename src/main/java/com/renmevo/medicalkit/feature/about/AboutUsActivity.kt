/*
 * Shows the about-us screen: getLayoutId supplies the layout, and initView sets the toolbar title
 * to the about-us string.
 */
package com.renmevo.medicalkit.feature.about

import android.widget.TextView
import com.renmevo.medicalkit.R
import com.renmevo.medicalkit.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_tool_bar_title).setText(R.string.str_about_us)
    }
}
