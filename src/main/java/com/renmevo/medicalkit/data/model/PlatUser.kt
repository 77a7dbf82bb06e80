/*
 * Holds a user record in which only id is non-null, while rankNumber, state and userType are plain
 * Ints that need no null check.
 */
package com.renmevo.medicalkit.data.model

data class PlatUser(
    val companyMessageId: String?,
    val companyMessageName: String?,
    val createdTime: String?,
    val empId: String?,
    val enteringUser: String?,
    val headPortrait: String?,
    val id: String,
    val name: String?,
    val phone: String?,
    val rankNumber: Int,
    val state: Int,
    val updateTime: String?,
    val updateUser: String?,
    val userType: Int,
    val username: String?,
    val uuid: String?,
    val wechatImg: String?,
    val wechatName: String?
)
