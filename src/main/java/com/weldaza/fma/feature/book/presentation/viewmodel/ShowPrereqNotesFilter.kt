/*
 * Function-typed predicate that keeps class entities whose prerequisite notes contain at least one
 * non-whitespace character.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import com.weldaza.fma.core.domain.ClassEntity

class ShowPrereqNotesFilter : ((ClassEntity) -> Boolean) {
    override fun invoke(classEntity: ClassEntity): Boolean {
        return !classEntity.prerequisiteNotes.isBlank()
    }
}
