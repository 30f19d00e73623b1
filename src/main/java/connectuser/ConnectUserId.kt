package connectuser

/** The Connect (Sales API) user id of the shopper or of a family member they buy for. */
data class ConnectUserId(val value: String)
