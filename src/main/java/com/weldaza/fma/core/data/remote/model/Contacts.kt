/*
 * Contacts wraps at most one Contact. Every Contact field is nullable and defaults to null, so
 * kotlinx.serialization accepts a contact object that lacks any key. Such an object decodes with
 * that field left null.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/**
 * A gym's contact info as the gym info service sends and takes it.
 */
@Serializable
data class Contacts(val contact: Contact? = null)

/**
 * The weekday fields hold free text per day. Latitude and longitude are separate nullables, so
 * code placing the gym on a map must check both. siteId and locationId are kept as strings here.
 */
@Serializable
data class Contact(
    val title: String? = null,
    val address: String? = null,
    val address2: String? = null,
    val comments: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val website: String? = null,
    val monday: String? = null,
    val tuesday: String? = null,
    val wednesday: String? = null,
    val thursday: String? = null,
    val friday: String? = null,
    val saturday: String? = null,
    val sunday: String? = null,
    val extraLinks: List<ExtraLink>? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val siteId: String? = null,
    val locationId: String? = null,
)
