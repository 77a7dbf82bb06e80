/*
 * Describes one family member: number and isCreator are mutable display fields set after
 * construction, hasFamily needs both share states non-null, and isOwn matches id against the
 * session user id.
 */
package com.renmevo.medicalkit.data.model

import app.user.session.UserSession

//家庭成员列表
data class FamilyInfo(
    val id: String,
    val name: String?,
    val wechatImg: String?,//二维码地址，不一定都有数据
    val headPortrait: String?,//头像地址，不一定都有数据
    val shareMacState: String?, // 1
    val shareProjectState: String? // 1
){
    var number:Int = 0//显示序号

    var isCreator: Boolean = false//判断是否是创建者

    val hasFamily: Boolean
        //判断是否有家庭
        get() = shareMacState!=null&&shareProjectState!=null

    fun isOwn(): Boolean {
        //判断是否是当前用户
        return UserSession.getUserId() == this.id
    }
}
