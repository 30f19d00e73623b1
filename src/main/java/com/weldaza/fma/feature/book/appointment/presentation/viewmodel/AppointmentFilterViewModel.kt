package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.StaffEntity

/** The appointment staff filter: the staff to pick from and those picked. */
class AppointmentFilterViewModel : ViewModel() {
    var staffList = emptyList<StaffEntity>()
    var selectedStaff = emptyList<StaffEntity>()
}
