package com.weldaza.fma.feature.home.presentation

/**
 * The kind of a visit shown on the home screen.
 */
enum class VisitType {
    CLASS,
    APPOINTMENT,
    ENROLLMENT,
}
