/*
 * Holds a version record in which every field is non-null and id is the only Int.
 */
package com.renmevo.medicalkit.data.model

data class PlatVersions(
    val id: Int,
    val mustRenewal: String,
    val updateType: String,
    val appType: String,
    val number: String,
    val remark: String,
    val url: String,
    val state: String,
)
