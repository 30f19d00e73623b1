package com.weldaza.fma.feature.performancemetrics.domain.interactor

/**
 * The visits that carry performance metrics. The home screen's last visit module holds it.
 */
class GetAppointmentsWithMetrics
