package com.weldaza.fma.feature.book.presentation.viewmodel

/** One row of the class's staff list: the staff member, their role and how the row is drawn. */
data class ClassDateTime(
    val name: String,
    val role: String,
    val hasTrailDivider: Boolean,
    val isSubstitute: Boolean,
    val showInfoIcon: Boolean,
    val textColorId: Int,
    val onClick: () -> Unit,
)

/** The class's staff rows, the instructor first. */
data class ClassStaffList(val staff: List<ClassDateTime>)
