package app.staff

import com.weldaza.fma.core.domain.StaffEntity

/**
 * The name a staff member is shown by: the name the site gives, else first and last name.
 */
object StringResolver {
    fun resolve(staff: StaffEntity): String =
        staff.name.ifBlank { "${staff.firstName} ${staff.lastName}".trim() }
}
