package com.weldaza.fma.core.data

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Resumes the waiting signLiabilityWaiver call once the service accepted the signature. */
internal class WaiverSuccessCallback(private val cont: CancellableContinuation<Unit>) : () -> Unit {
    override fun invoke() {
        if (cont.isActive) cont.resume(Unit)
    }
}

/** Fails the waiting signLiabilityWaiver call with the service's error. */
internal class WaiverFailureCallback(private val cont: CancellableContinuation<Unit>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (cont.isActive) cont.resumeWithException(error)
    }
}
