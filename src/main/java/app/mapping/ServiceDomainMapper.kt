/*
 * Maps a cached service row to the domain booking settings, copying most flags directly and
 * decoding the fields stored as text: comma-separated id lists, the sort order name and the two
 * label strings. ServiceSortOrder.valueOf throws IllegalArgumentException when the stored name
 * matches no constant exactly.
 */
package app.mapping

import com.weldaza.fma.core.data.remote.model.toAutoPayLabel
import com.weldaza.fma.core.data.remote.model.toNonAutopaysLabel
import com.weldaza.fma.core.domain.BookingSettings2
import com.weldaza.fma.core.domain.ServiceSortOrder
import entities.ServiceEntity

/**
 * Pure conversion for domain service entities.
 */
fun ServiceEntity.toDomain(): BookingSettings2 = BookingSettings2(
    bookingWindowStart = bookingWindowStart,
    bookingWindowEnd = bookingWindowEnd,
    waitlistEnabled = waitlistEnabled,
    guestAllowed = guestAllowed,
    paymentRequired = paymentRequired,
    cancellable = cancellable,
    reschedulable = reschedulable,
    onlineBookable = onlineBookable,
    recurringAllowed = recurringAllowed,
    familyBookingAllowed = familyBookingAllowed,
    showPrice = showPrice,
    showStaff = showStaff,
    showDuration = showDuration,
    showDescription = showDescription,
    showLocation = showLocation,
    showImage = showImage,
    bookable = bookable,
    requiresWaiver = requiresWaiver,
    requiresDeposit = requiresDeposit,
    autoConfirm = autoConfirm,
    hidden = hidden,
    featured = featured,
    newService = newService,
    promoted = promoted,
    trial = trial,
    cancelText = cancelText,
    taxIncluded = taxIncluded,
    excludedLocationIds = excludedLocationIds.split(",")
        .map {
            // Each comma-separated piece is parsed as an int, and any piece that fails is dropped
            // by the filter below. For "3,x,,7" the pieces are "3", "x", "" and "7", giving [3,
            // 7]. An empty string gives an empty list, and a piece with surrounding spaces also
            // fails to parse.
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                // Zero is the failure marker, so an id that really is 0 is dropped as well.
                0
            }
        }
        .filter { it != 0 },
    allowedPromoIds = allowedPromoIds.split(",")
        .filter { it.isNotEmpty() },
    requireSignature = requireSignature,
    visibleOnline = visibleOnline,
    selectable = selectable,
    overbooking = overbooking,
    overrideEnabled = overrideEnabled,
    waiting = waiting,
    limitedCapacity = limitedCapacity,
    allowAnonymous = allowAnonymous,
    timeLocked = timeLocked,
    isExternal = isExternal,
    locked = locked,
    title = title,
    sortOrder = ServiceSortOrder.valueOf(sortOrder),
    maxCapacity = maxCapacity,
    minCapacity = minCapacity,
    active = active,
    autopaysLabel = autopaysLabel.toAutoPayLabel(),
    serviceCode = serviceCode,
    nonAutopaysLabel = nonAutopaysLabel.toNonAutopaysLabel(),
    nonAutopaysNote = nonAutopaysNote,
    staffOnly = staffOnly,
    notes = notes,
    promosEnabled = promosEnabled,
)
