package com.weldaza.fma.feature.book.classes.domain.model

import com.weldaza.fma.core.domain.ClassEntity

/**
 * The classes of one or several locations: all answered, some failed (with their messages), or
 * none answered.
 */
sealed class GetClassesResponseStatus {
    data class Success(val classes: List<ClassEntity>) : GetClassesResponseStatus()
    data class Partial(val classes: List<ClassEntity>, val messages: List<String>) : GetClassesResponseStatus()
    data class Error(val message: String?) : GetClassesResponseStatus()
}
