/*
 * Accepts a class entity only if its description is neither empty nor whitespace-only, passing
 * empty ones out.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import com.weldaza.fma.core.domain.ClassEntity

class ShowDescriptionLabelFilter : ((ClassEntity) -> Boolean) {
    override fun invoke(classEntity: ClassEntity): Boolean {
        return !classEntity.description.isBlank()
    }
}
