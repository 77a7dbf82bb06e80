/*
 * Pairs a PlatUser with its token string as one immutable value.
 */
package com.renmevo.medicalkit.data.model

data class UserInfo(
    val platUser: PlatUser,
    val token: String
)
