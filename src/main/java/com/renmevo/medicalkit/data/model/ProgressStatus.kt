/*
 * A two-value switch whose only states are SHOW and HIDE.
 */
package com.renmevo.medicalkit.data.model

enum class ProgressStatus {
    SHOW, HIDE
}
