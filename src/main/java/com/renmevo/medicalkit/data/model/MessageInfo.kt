/*
 * A message row for a sectioned list; it counts as a header only when both state and type equal
 * "2".
 */
package com.renmevo.medicalkit.data.model

import com.chad.library.adapter.base.entity.SectionEntity

data class MessageInfo(
    val id: String,
    val type: String?,
    val state: String?,
    val platUser: PlatUser?,
    val creationPlatUser: PlatUser?,
    val shareMacState: String?,
    val shareProjectState: String?
) : SectionEntity {
    override val isHeader: Boolean
        get() = "2" == state && "2" == type
    override val itemType: Int
        get() = if (isHeader) SectionEntity.HEADER_TYPE else SectionEntity.NORMAL_TYPE
}
