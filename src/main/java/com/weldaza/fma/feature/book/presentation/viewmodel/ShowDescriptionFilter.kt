/*
 * Predicate usable wherever a (ClassEntity) -> Boolean is expected: true when the description has
 * non-whitespace text.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import com.weldaza.fma.core.domain.ClassEntity

class ShowDescriptionFilter : ((ClassEntity) -> Boolean) {
    override fun invoke(classEntity: ClassEntity): Boolean {
        return !classEntity.description.isBlank()
    }
}
