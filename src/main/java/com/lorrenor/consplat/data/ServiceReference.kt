/*
 * Holds a service record read or written with kotlinx.serialization, and every field is nullable
 * with a null default, so a missing key decodes as null.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key isTbd maps to isToBeDetermined.
 */
@Serializable
data class ServiceReference(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val creditCost: Int? = null,
    val defaultDuration: Int? = null,
    val bookableOnline: Boolean? = null,
    val serviceGroup: ServiceGroup? = null,
    val startDateTime: String? = null,
    val endDateTime: String? = null,
    @SerialName("isTbd")
    val isToBeDetermined: Boolean? = null
)
