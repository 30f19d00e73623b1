package com.weldaza.fma.util

import android.net.Uri
import android.os.Bundle

/**
 * The links an intent (e.g. a push notification's) carries: a link into the app under [DEEP_LINK]
 * and a web page to open under [WEB_LINK], both as text.
 */
object DeepLinkExtras {
    const val DEEP_LINK = "deep_link"
    const val WEB_LINK = "web_link"

    fun getDeepLink(extras: Bundle): DeepLink? =
        extras.getString(DEEP_LINK)?.takeIf { it.isNotBlank() }?.let { DeepLink(Uri.parse(it)) }

    fun getWebLink(extras: Bundle): Uri? =
        extras.getString(WEB_LINK)?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
}
