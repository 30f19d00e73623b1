/*
 * Two extensions on StaffRole read from the wrapped staff entity. AnyStaff has no staff, so both
 * return null for it.
 */
package app.home.mapping

import app.staff.StringResolver
import com.weldaza.fma.core.domain.StaffRole

/**
 * Named, Substitute and Assistant all resolve the same way. The when has no else branch, so a new
 * StaffRole subtype needs a branch here.
 */
fun StaffRole.getLabel(): String? = when (this) {
    is StaffRole.AnyStaff -> null
    is StaffRole.Named -> StringResolver.resolve(staff)
    is StaffRole.Substitute -> StringResolver.resolve(staff)
    is StaffRole.Assistant -> StringResolver.resolve(staff)
}

/**
 * Returns the staff entity's imageUrl for every role except AnyStaff.
 */
fun StaffRole.getName(): String? = when (this) {
    is StaffRole.AnyStaff -> null
    is StaffRole.Named -> staff.imageUrl
    is StaffRole.Substitute -> staff.imageUrl
    is StaffRole.Assistant -> staff.imageUrl
}
