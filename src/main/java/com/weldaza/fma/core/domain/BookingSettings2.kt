package com.weldaza.fma.core.domain

import com.weldaza.fma.core.data.remote.model.ServiceLabel

/**
 * How a location takes bookings: booking window, what it allows and shows, and its service list
 * labels.
 */
data class BookingSettings2(
    val bookingWindowStart: Int,
    val bookingWindowEnd: Int,
    val waitlistEnabled: Boolean,
    val guestAllowed: Boolean,
    val paymentRequired: Boolean,
    val cancellable: Boolean,
    val reschedulable: Boolean,
    val onlineBookable: Boolean,
    val recurringAllowed: Boolean,
    val familyBookingAllowed: Boolean,
    val showPrice: Boolean,
    val showStaff: Boolean,
    val showDuration: Boolean,
    val showDescription: Boolean,
    val showLocation: Boolean,
    val showImage: Boolean,
    val bookable: Boolean,
    val requiresWaiver: Boolean,
    val requiresDeposit: Boolean,
    val autoConfirm: Boolean,
    val hidden: Boolean,
    val featured: Boolean,
    val newService: Boolean,
    val promoted: Boolean,
    val trial: Boolean,
    val cancelText: String,
    val taxIncluded: Boolean,
    val excludedLocationIds: List<Int>,
    val allowedPromoIds: List<String>,
    val requireSignature: Boolean,
    val visibleOnline: Boolean,
    val selectable: Boolean,
    val overbooking: Boolean,
    val overrideEnabled: Boolean,
    val waiting: Boolean,
    val limitedCapacity: Boolean,
    val allowAnonymous: Boolean,
    val timeLocked: Boolean,
    val isExternal: Boolean,
    val locked: Boolean,
    val title: String,
    val sortOrder: ServiceSortOrder,
    val maxCapacity: Int,
    val minCapacity: Int,
    val active: Boolean,
    val autopaysLabel: ServiceLabel,
    val serviceCode: String,
    val nonAutopaysLabel: ServiceLabel,
    val nonAutopaysNote: String,
    val staffOnly: Boolean,
    val notes: String,
    val promosEnabled: Boolean = false,
)

/**
 * The order a location lists its services in (stored by name).
 */
enum class ServiceSortOrder { DEFAULT, ALPHABETICAL }
