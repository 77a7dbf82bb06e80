package com.renmevo.medicalkit.base

import android.app.Application

import e.f.a.a.f

import k.s.a

class MedicalKitApplication : Application() {
    /**
     * Runs once per process, before any activity starts.
     */
    override fun onCreate() {
        super.onCreate()
        //用 Application 初始化
        a.e(this)
        //日志配置
        f.d_3.b = false
    }
}
