/*
 * Maps an API Staff into StaffEntity, with name built by joining firstName and lastName with a
 * space, while the separate name fields fall back to empty strings.
 */
package app.mapping

import com.weldaza.fma.core.domain.StaffEntity
import com.galrelor.domain.Staff

fun Staff.toStaffMember(): StaffEntity {
    return StaffEntity(
        id = id,
        name = "$firstName $lastName",
        firstName = firstName.orEmpty(),
        lastName = lastName.orEmpty(),
        email = email,
        imageUrl = imageUrl,
        gender = gender,
        bio = bio,
        isAssistant = isAssistant
    )
}
