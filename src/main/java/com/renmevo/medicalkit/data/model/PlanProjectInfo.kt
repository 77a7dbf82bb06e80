/*
 * A sectioned-list row that is a date-only header when details is null and a normal item
 * otherwise.
 */
package com.renmevo.medicalkit.data.model

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * @description 方案项目信息
 */
data class PlanProjectInfo(
    val date: String,
    val details: PlanDetailsInfo? = null
) : SectionEntity {
    override val itemType: Int
        get() = if (isHeader) SectionEntity.HEADER_TYPE else SectionEntity.NORMAL_TYPE

    /**
     * Leaving details at its null default makes the row a header.
     */
    override val isHeader: Boolean
        get() = details == null
}
