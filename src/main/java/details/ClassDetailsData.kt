package details

import com.weldaza.fma.core.domain.ClassEntity

/** A loaded class as the class detail screen holds it. */
data class ClassDetailsData(val classEntity: ClassEntity)
