package com.weldaza.fma.feature.profile.presentation

/**
 * A liability waiver the user is about to sign, and the name they sign it with.
 */
data class WaiverSignature(val waiverId: String, val signer: Signer) {
    @JvmInline
    value class Signer(val value: String)
}
