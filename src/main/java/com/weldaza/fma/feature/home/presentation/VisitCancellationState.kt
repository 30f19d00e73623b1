package com.weldaza.fma.feature.home.presentation

/**
 * Whether an upcoming visit can still be cancelled, and how.
 */
enum class VisitCancellationState {
    EARLY_CANCELLABLE,
    LATE_CANCELLABLE,
    NOT_CANCELLABLE,
    UNKNOWN,
}
