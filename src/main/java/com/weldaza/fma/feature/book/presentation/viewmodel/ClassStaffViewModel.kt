/*
 * Drives the staff section of a class screen from two inputs: the class settings, and a main staff
 * role with its assistants. Both inputs are posted to private LiveData. The staff name and the
 * substitute flag derive from these. A coroutine rebuilds the row list each time new settings
 * arrive. A row's click can raise a warning event, but only when the current staff has a non-blank
 * name.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.staff.StringResolver
import classsettings.ClassSettings
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.functional.SingleLiveEvent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import mapping.getName

class ClassStaffViewModel : ViewModel() {

    private val staffLiveData = MutableLiveData<StaffRole>()
    val staff: LiveData<StaffRole> = staffLiveData
    val name: LiveData<String> = staff.map { nameOf(it) }

    private val classEntityLiveData = MutableLiveData<ClassSettings>()
    private val staffModelsLiveData = MutableLiveData<ClassStaffList>()
    val staffModels: LiveData<ClassStaffList> = staffModelsLiveData

    // True only while the class asks for substitutes to be highlighted and the staff is a substitute.
    val isSubstitute = MediatorLiveData<Boolean>().also {
        // These Ref holders keep the latest value from each source, so either source's callback
        // can combine both; each starts false until its source first emits.
        val showSubstituteInRed = Ref.BooleanRef()
        val isSubstituteStaff = Ref.BooleanRef()
        it.addSource(classEntityLiveData) { entity ->
            showSubstituteInRed.element = entity.showSubstituteInRed
            it.value = showSubstituteInRed.element && isSubstituteStaff.element
        }
        it.addSource(staff) { entity ->
            isSubstituteStaff.element = entity is StaffRole.Substitute
            it.value = showSubstituteInRed.element && isSubstituteStaff.element
        }
    }

    /**
     * Only Named and Substitute roles are checked; any other role, or no staff posted yet, yields
     * false.
     */
    fun hasStaffName(): Boolean {
        return staff.value?.let { entity ->
            val name = when (entity) {
                is StaffRole.Named -> entity.staff.name
                is StaffRole.Substitute -> entity.staff.name
                else -> null
            }
            name.isNullOrBlank().not()
        } ?: false
    }

    /**
     * Named, Substitute and Assistant roles resolve to a display string; any other role, or a null
     * result, becomes an empty string.
     */
    private fun nameOf(entity: StaffRole): String {
        return (when (entity) {
            is StaffRole.Named -> StringResolver.resolve(entity.staff)
            is StaffRole.Substitute -> StringResolver.resolve(entity.staff)
            is StaffRole.Assistant -> StringResolver.resolve(entity.staff)
            else -> null
        } ?: "")
    }

    private val warningEvent = SingleLiveEvent<Boolean?>()
    val warning: LiveData<Boolean?> = warningEvent

    fun setClassSettings(entity: ClassSettings) {
        classEntityLiveData.postValue(entity)
    }

    private var staffModelsJob: Job? = null

    fun setStaffAndAssistants(staff: StaffRole, assistants: List<StaffRole>) {
        staffLiveData.postValue(staff)
        // Each call replaces the previous collector; the new one lives until the next call or until
        // viewModelScope is cancelled. Nothing is posted until a class entity exists, and the list
        // is rebuilt whenever a new class entity arrives.
        staffModelsJob?.cancel()
        staffModelsJob = viewModelScope.launch {
            classEntityLiveData.asFlow().collect {
                // For example, a staff plus two assistants gives three rows, and only the first
                // row (the main staff) gets hasTrailDivider.
                staffModelsLiveData.postValue(asStaffModels(listOf(staff).plus(assistants), it.showSubstituteInRed))
            }
        }
    }

    fun showSubstituteWarning() {
        if (hasStaffName()) {
            warningEvent.postValue(true)
        }
    }

    /**
     * Red coloring and isSubstitute both need the class setting on; with it off, a Substitute gets
     * the same color as everyone else. Only roles that are neither Substitute nor Assistant act on
     * click.
     */
    private fun asStaffModels(staffs: List<StaffRole>, showSubstituteInRed: Boolean) =
        staffs.mapIndexed { index, entity ->
            ClassDateTime(
                name = nameOf(entity),
                role = getName(entity),
                hasTrailDivider = index == 0,
                isSubstitute = showSubstituteInRed && entity is StaffRole.Substitute,
                showInfoIcon = entity is StaffRole.Assistant,
                textColorId = if (showSubstituteInRed && entity is StaffRole.Substitute) R.color.reservation_staff_service_time_past_time else R.color.reservation_staff_name_when_classTime_finished_or_canceled,
                onClick = {
                    if (entity !is StaffRole.Substitute && entity !is StaffRole.Assistant) {
                        showSubstituteWarning()
                    }
                }
            )
        }.let {
            ClassStaffList(it)
        }
}
