/*
 * Holds a role record in which every field is a nullable String, including id and rankNumber.
 */
package com.renmevo.medicalkit.data.model

data class Role(
    val createdTime: String?,
    val enteringUser: String?,
    val id: String?,
    val isDel: String?,
    val name: String?,
    val rankNumber: String?,
    val roleType: String?,
    val updateTime: String?,
    val updateUser: String?
)
