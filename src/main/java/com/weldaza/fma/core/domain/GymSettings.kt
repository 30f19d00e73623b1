package com.weldaza.fma.core.domain

import kotlinx.serialization.Serializable

/**
 * A location's settings for the book tab: which booking tabs it shows (fixed, or the site's own
 * tabs, optionally only those with programs), the tab ids it hides, and the class list filters
 * that start switched on.
 */
@Serializable
data class GymSettings(
    val usesNetworkTabs: Boolean = false,
    val showReservations: Boolean = true,
    val showAppointments: Boolean = true,
    val showEnrollments: Boolean = true,
    val showClasses: Boolean = true,
    val reservationsNeedItems: Boolean = false,
    val appointmentsNeedItems: Boolean = false,
    val enrollmentsNeedItems: Boolean = false,
    val hiddenIds: List<Int> = emptyList(),
    val availableOnly: Boolean = false,
    val specialsOnly: Boolean = false,
    val waitlistOnly: Boolean = false,
    val onlineOnly: Boolean = false,
    val showPromos: Boolean = false,
    val promoText: String = "",
    val isRatingEnabled: Boolean = false,
    /** Whether prices, and taxes with them, are shown before checkout. */
    val showPrices: Boolean = true,
    val showTaxes: Boolean = true,
    /** Whether the location lets members add its classes to their calendar. */
    val trainerProfile: Boolean = false,
)
