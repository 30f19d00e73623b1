/*
 * The check-in errors. Each has a fixed logMessage kept apart from its optional message; when
 * SignInClient throws OutsideSignInWindowException, that message is the response body.
 */
package com.weldaza.fma.feature.book.domain.interactor.error

/** Check-in failures; each says what goes to the log. */
class OutsideSignInWindowException(message: String? = null) : Exception(message) {
    /**
     * Constant per class, so logs can group by kind of error while message carries the details.
     */
    val logMessage = "Class checkin error - outside the check-in window"
}

class OutsideCheckInRadiusException(message: String? = null) : Exception(message) {
    val logMessage = "Class checkin error - outside the check-in radius"
}

class LocationPermissionsNotEnabledException(message: String? = null) : Exception(message) {
    val logMessage = "Class checkin error - location permissions not enabled"
}

class PreciseLocationPermissionsNotEnabledException(message: String? = null) : Exception(message) {
    val logMessage = "Class checkin error - precise location permissions not enabled"
}

class CheckLocationException(message: String? = null) : Exception(message) {
    val logMessage = "Class checkin error - location could not be checked"
}
