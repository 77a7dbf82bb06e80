/*
 * Wraps one non-null Int, number, and gives it value-based equality.
 */
package com.renmevo.medicalkit.data.model

data class ReadNumber(
    val number: Int,
)
