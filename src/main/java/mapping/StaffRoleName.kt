package mapping

import com.weldaza.fma.core.domain.StaffRole

/** The role a staff row names under the staff member: instructor, substitute or assistant. */
fun getName(role: StaffRole): String = when (role) {
    is StaffRole.Named -> "Instructor"
    is StaffRole.Substitute -> "Substitute"
    is StaffRole.Assistant -> "Assistant"
    else -> ""
}
