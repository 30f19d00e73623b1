package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.weldaza.fma.core.domain.ClassEntity

/** The class detail screen's description section: the class's description and prerequisite notes. */
class ClassDescriptionViewModel {
    private val classEntity = MutableLiveData<ClassEntity>()
    val description: LiveData<String> = classEntity.map { it.description }
    val prerequisiteNotes: LiveData<String> = classEntity.map { it.prerequisiteNotes }
    val shouldShowPrerequisiteNotes: LiveData<Boolean> = prerequisiteNotes.map { it.isNotBlank() }

    fun bind(entity: ClassEntity) = classEntity.postValue(entity)
}
