package com.weldaza.fma.feature.home.presentation

/**
 * What the last visit module asks the screen to open: the visit's review, or its metrics.
 */
sealed class LastVisitUiState {
    data class RateReview(val visit: VisitSummary) : LastVisitUiState()
    data class ViewMetrics(val visit: VisitSummary) : LastVisitUiState()
}
