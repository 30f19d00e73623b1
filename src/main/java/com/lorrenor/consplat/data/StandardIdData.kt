/*
 * A standard id with the kind of source it names; StandardIdSourceKeys holds the key texts as they
 * are sent.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class StandardIdData(val sourceKey: String? = null, val standardId: String? = null)

enum class StandardIdSourceKeys(val key: String) {
    LOCATION("Location"),
    CLASS_INSTANCE("ClassInstance"),
    PRICING_OPTION("PricingOption"),
    UNKNOWN("Unknown")
}
