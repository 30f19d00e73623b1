/*
 * Maps each guest kind to its string; both ModifyTo requests default guestType from here.
 */
package com.lorrenor.consplat.data.enums

@Suppress("KDocMissingDocumentation")
enum class GuestType(val value:String) {
    ORGANIZER("Organizer"),
    DEPENDENT("Dependent"),
    GUEST("Guest")
}
