package com.weldaza.fma.feature.video.domain.interactor

import java.util.UUID

/**
 * Signs a livestream link for the member. The home screen's next visit module holds it.
 */
class BuildUriWithNonce {
    /** The link with a fresh nonce added, so each join opens the stream by a link of its own. */
    fun execute(uri: String): String {
        val separator = if ('?' in uri) '&' else '?'
        return "$uri${separator}nonce=${UUID.randomUUID()}"
    }
}
