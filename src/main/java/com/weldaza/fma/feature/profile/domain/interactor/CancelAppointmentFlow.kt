package com.weldaza.fma.feature.profile.domain.interactor

/**
 * Cancelling an appointment. The home screen's next visit module holds it; appointments there are
 * cancelled by calling the location.
 */
class CancelAppointmentFlow
