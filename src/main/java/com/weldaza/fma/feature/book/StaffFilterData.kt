package com.weldaza.fma.feature.book

import com.weldaza.fma.core.domain.StaffEntity

/**
 * All staff for the site plus the selected staff; the full list is sorted so that selected staff
 * come first.
 */
data class StaffFilterData(
    var fullStaffList: List<StaffEntity>,
    val selectedStaff: List<StaffEntity>
) {

    init {
        // The sort is stable and false sorts before true, so selected staff come first in their
        // original order.
        fullStaffList = fullStaffList.sortedWith(Comparator { staff1, staff2 ->
            compareValues(!selectedStaff.contains(staff1), !selectedStaff.contains(staff2))
        })
    }
}
