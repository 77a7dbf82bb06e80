/*
 * Holds one page of results: items plus page index, counts and first, last and empty flags.
 */
package com.renmevo.medicalkit.data.model

data class ContentList<T>(
    val content: List<T>,
    val empty: Boolean,
    val first: Boolean,
    val last: Boolean,
    val number: Int,
    val numberOfElements: Int,
    val size: Int,
    val totalElements: Int,
    val totalPages: Int
)
