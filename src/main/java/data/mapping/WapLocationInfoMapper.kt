package data.mapping

import com.weldaza.fma.core.data.remote.model.ServiceLabel
import com.weldaza.fma.core.data.remote.service.WapLocationInfoResponse
import com.weldaza.fma.core.domain.BookingSettings2
import com.weldaza.fma.core.domain.ButtonState
import com.weldaza.fma.core.domain.LocationInfoEntity
import com.weldaza.fma.core.domain.ServiceSortOrder
import com.weldaza.fma.core.domain.WapContactInfoEntity
import com.weldaza.fma.core.domain.WapPromoGroupEntity

/**
 * The gym info as the app caches it. The answer carries the contact details, whether promos are
 * shown and the promo groups; the booking settings it does not carry stay off and empty.
 */
fun WapLocationInfoResponse.toLocationInfo() = LocationInfoEntity(
    id = id,
    siteId = siteId,
    locationId = locationId,
    contactInfo = WapContactInfoEntity(
        name = name,
        address = address,
        address2 = "",
        comments = "",
        phone = phone,
        email = email,
        website = website,
        businessHourMonday = "",
        businessHourTuesday = "",
        businessHourWednesday = "",
        businessHourThursday = "",
        businessHourFriday = "",
        businessHourSaturday = "",
        businessHourSunday = "",
        socialLinks = emptyList(),
        latitude = latitude,
        longitude = longitude,
    ),
    settings = BookingSettings2(
        bookingWindowStart = 0,
        bookingWindowEnd = 0,
        waitlistEnabled = false,
        guestAllowed = false,
        paymentRequired = false,
        cancellable = false,
        reschedulable = false,
        onlineBookable = false,
        recurringAllowed = false,
        familyBookingAllowed = false,
        showPrice = false,
        showStaff = false,
        showDuration = false,
        showDescription = false,
        showLocation = false,
        showImage = false,
        bookable = false,
        requiresWaiver = false,
        requiresDeposit = false,
        autoConfirm = false,
        hidden = false,
        featured = false,
        newService = false,
        promoted = false,
        trial = false,
        cancelText = "",
        taxIncluded = false,
        excludedLocationIds = emptyList(),
        allowedPromoIds = emptyList(),
        requireSignature = false,
        visibleOnline = false,
        selectable = false,
        overbooking = false,
        overrideEnabled = false,
        waiting = false,
        limitedCapacity = false,
        allowAnonymous = false,
        timeLocked = false,
        isExternal = false,
        locked = false,
        title = "",
        sortOrder = ServiceSortOrder.DEFAULT,
        maxCapacity = 0,
        minCapacity = 0,
        active = false,
        autopaysLabel = ServiceLabel.Default,
        serviceCode = "",
        nonAutopaysLabel = ServiceLabel.Default,
        nonAutopaysNote = "",
        staffOnly = false,
        notes = "",
        promosEnabled = promosEnabled,
    ),
    fitmetrixInfo = ButtonState.Hidden,
    promos = promoGroups.map { WapPromoGroupEntity(it.id, it.name, it.description) },
)
