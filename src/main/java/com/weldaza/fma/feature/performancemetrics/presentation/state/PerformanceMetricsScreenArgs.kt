package com.weldaza.fma.feature.performancemetrics.presentation.state

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the performance metrics screen shows of one visit's metrics. */
@Parcelize
data class PerformanceMetricsScreenArgs(
    val visitId: Long,
    val metricsId: Long,
    val className: String,
    val instructorFullName: String,
    val locationName: String,
    val programName: String,
    val startTime: String,
    val details: String?,
) : Parcelable
