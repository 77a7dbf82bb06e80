/*
 * Groups a family's id, name, share states, optional creator and optional member list.
 */
package com.renmevo.medicalkit.data.model

data class FamilyList(
    val familyId: String,
    val family: String,
    val shareMacState: String, // 1
    val shareProjectState: String, // 1
    val creator: FamilyInfo?,
    val list: List<FamilyInfo>?
)
