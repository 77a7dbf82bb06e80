/*
 * Initializes blankj Utils with the application at startup, which Utils.getApp() needs, and turns
 * library logging off.
 */
package com.renmevo.medicalkit.base

import android.app.Application

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

class MedicalKitApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        //用 Application 初始化（无库清单合并，blankj 的自动初始化不在，这里初始化）
        Utils.init(this)
        //日志配置
        LogUtils.getConfig().setLogSwitch(false)
    }
}
