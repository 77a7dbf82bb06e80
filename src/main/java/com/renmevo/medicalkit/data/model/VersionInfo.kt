/*
 * Holds a renewal flag together with a PlatVersions value that may be null.
 */
package com.renmevo.medicalkit.data.model

data class VersionInfo(
    val renewal: Boolean,
    val platVersions: PlatVersions?
)
