package sharing

/** A link to shorten before it is shared. */
data class ShareLinkRequest(val url: String)
