package details

import com.weldaza.fma.core.domain.ClassEntity

/** A class's details together with whether the user is enrolled in it. */
data class ClassDetails(val classEntity: ClassEntity, val isEnrollment: Boolean)
