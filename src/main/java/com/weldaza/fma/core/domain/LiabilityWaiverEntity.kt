/*
 * Holds the waiver flags and text; no logic here links the two flags.
 */
package com.weldaza.fma.core.domain

data class LiabilityWaiverEntity(
    val required: Boolean,
    val enabled: Boolean,
    val text: String
)
