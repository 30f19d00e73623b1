/*
 * Every field is nullable or defaulted, so an answer that omits one still decodes, and the JSON
 * setup of createHttpClient skips any key these classes lack.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// Catalog reads of ConsPlatClient; each holds what its readers use.

@Serializable
data class AddOn(val id: String? = null, val name: String? = null, val price: Double? = null, val duration: Int? = null)

@Serializable
data class BusinessLocation(val id: String? = null)

@Serializable
data class ServicePricingOption(val id: String? = null)

@Serializable
data class AppointmentService(
    val id: String? = null,
    val name: String? = null,
    val defaultDuration: Int? = null,
    val price: Double? = null,
    val bookableOnline: Boolean? = null,
    val locationIds: List<String>? = null,
)

@Serializable
data class StaffMember(val id: String? = null, val name: String? = null, val openTimes: List<String>? = null)

@Serializable
data class StaffGroup(val staff: List<StaffMember>? = null, val requestable: Boolean? = null)

@Serializable
data class ServiceGroup(val id: String? = null, val name: String? = null)

/**
 * Booking settings stay a raw JsonObject, so readers look their keys up by name.
 */
@Serializable
data class ClassBusinessLocation(val bookingSettings: JsonObject? = null)

/**
 * items is the whole page content of type T, such as a List<StaffMember>, not a single element.
 */
@Serializable
data class PaginatedCollection<T>(val items: T? = null)
