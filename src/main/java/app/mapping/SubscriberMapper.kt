/*
 * Converts cached staff rows into domain staff, copying each field directly except displayOrder,
 * which becomes the integer sortOrder through toInt().
 */
package app.mapping

import com.weldaza.fma.core.data.cache.entities.StaffEntity as DataStaffEntity
import com.weldaza.fma.core.domain.StaffEntity as DomainStaffEntity

/**
 * Pure conversion for staff entities.
 */
fun DataStaffEntity.toDomain(): DomainStaffEntity = DomainStaffEntity(
    id = id,
    name = name,
    firstName = firstName,
    lastName = lastName,
    email = email,
    imageUrl = imageUrl,
    gender = gender,
    bio = bio,
    sortOrder = displayOrder.toInt(),
    isAssistant = isAssistant,
    isReservationStaff = isReservationStaff,
    isAppointmentStaff = isAppointmentStaff,
)

/**
 * Keeps the input order and length, and an empty list maps to an empty list.
 */
fun List<DataStaffEntity>.toDomainList(): List<DomainStaffEntity> = map { it.toDomain() }
