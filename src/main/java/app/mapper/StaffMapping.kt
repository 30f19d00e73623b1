/*
 * Maps domain staff either to a site-scoped cache entity or to a plain Staff model, singly or by
 * list. The cache entity stores missing text fields as empty strings and the sort order as text.
 */
package app.mapper

import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.domain.StaffEntity as DomainStaff
import com.galrelor.domain.Staff

// Model mapping
fun DomainStaff.toStaffEntity(siteId: String) = StaffEntity(
    id = id,
    siteId = siteId,
    name = name,
    firstName = firstName,
    lastName = lastName,
    email = email.orEmpty(),
    imageUrl = imageUrl.orEmpty(),
    gender = gender.orEmpty(),
    bio = bio.orEmpty(),
    displayOrder = sortOrder.toString(),
    isAssistant = isAssistant,
    isReservationStaff = isReservationStaff,
    isAppointmentStaff = isAppointmentStaff
)

/**
 * Here nullable fields keep their nulls, and the site and role flags are left out.
 */
fun DomainStaff.toStaff(): Staff = Staff(
    id = id,
    firstName = firstName,
    lastName = lastName,
    imageUrl = imageUrl,
    bio = bio,
    email = email,
    gender = gender,
)

// Collection mapping
fun List<DomainStaff>.toStaffList() = map { it.toStaff() }
