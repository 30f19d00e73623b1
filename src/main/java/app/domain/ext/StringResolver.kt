/*
 * Builds a staff member's display name from the trimmed first and last names, otherwise falling
 * back to name.
 */
package app.domain.ext

import com.weldaza.fma.core.domain.StaffEntity

fun StaffEntity.fullName(): String {
    return if (firstName.isNotEmpty()
        && lastName.isNotEmpty()
    ) {
        firstName.trim() + " " + lastName.trim()
    } else {
        name
    }
}
