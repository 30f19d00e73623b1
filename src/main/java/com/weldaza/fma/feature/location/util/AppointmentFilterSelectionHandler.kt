/*
 * Handles a staff filter choice by giving the selected list to the filter callback first, then
 * calling dismiss.
 */
package com.weldaza.fma.feature.location.util

import com.weldaza.fma.core.domain.StaffEntity

internal class AppointmentFilterSelectionHandler(
    private val onFilterChanged: (List<StaffEntity>) -> Unit,
    private val dismiss: () -> Unit
) : (List<StaffEntity>) -> Unit {
    override fun invoke(selectedList: List<StaffEntity>) {
        onFilterChanged.invoke(selectedList)
        dismiss()
    }
}
