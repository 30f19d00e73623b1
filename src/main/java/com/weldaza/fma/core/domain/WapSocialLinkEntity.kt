/*
 * Pairs a display label with a URL for one social link.
 */
package com.weldaza.fma.core.domain

data class WapSocialLink(val label: String, val url: String)
