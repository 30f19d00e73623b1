/*
 * Errors the class detail screen shows. Two of them carry what their message needs: a phone
 * number, or the cause of the check-in failure.
 */
package com.weldaza.fma.feature.book.presentation

/** The errors the class detail screen shows. */
sealed class ClassDetailError {
    object AddClientRetry : ClassDetailError()
    object AddClientFailed : ClassDetailError()
    object CancelFailed : ClassDetailError()
    object Generic : ClassDetailError()
    data class PhoneCancellation(val phoneNumber: String) : ClassDetailError()
    data class CheckInFailed(val error: Throwable) : ClassDetailError()
}
