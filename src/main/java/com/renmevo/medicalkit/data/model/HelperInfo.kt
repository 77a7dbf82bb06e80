package com.renmevo.medicalkit.data.model

import app.user.session.UserSession

/**
 * 健康助手
 * */
data class HelperInfo(
    val id:String,//ID
    val name:String,//名称
    val url:String//链接
){
    var isSelect = false//是否已选中

    /**
     * Rebuilt on every read, so it carries the current token; url must already have a query, since
     * & is appended.
     */
    val tokenUrl: String//携带token的链接地址
        get() = "$url&token=${UserSession.getToken()}"
}
