/*
 * Holds the class bound to the description section and derives the section's texts and visibility
 * flags from it as LiveData.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.weldaza.fma.core.domain.ClassEntity

/** The class detail screen's description section: the class's description and prerequisite notes. */
class ClassDescriptionViewModel : ViewModel() {

    private val classEntityLiveData = MutableLiveData<ClassEntity>()
    val description: LiveData<String> = classEntityLiveData.map { it.description }
    val showDescription: LiveData<Boolean> = classEntityLiveData.map(ShowDescriptionFilter())
    val prerequisiteNotes: LiveData<String> = classEntityLiveData.map { it.prerequisiteNotes }
    val showPrerequisiteNotes: LiveData<Boolean> = classEntityLiveData.map(ShowPrereqNotesFilter())

    fun bind(classEntity: ClassEntity) {
        // postValue may be called from any thread, and observers receive the value on the main
        // thread. If several values are posted before that, only the last is delivered.
        classEntityLiveData.postValue(classEntity)
    }
}
