package requiredinfo

/** Whether the client may book: their profile holds what the site requires, and the terms are accepted. */
data class RequiredInfoStatus(
    val hasRequiredInfo: Boolean,
    val canBook: Boolean,
    val isTermsAccepted: Boolean,
    val message: String? = null
)
