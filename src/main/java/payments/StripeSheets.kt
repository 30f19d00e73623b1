package payments

/** Runs [block] only when both the client secret and the publishable key are there. */
object StripeSheets {
    fun withKeys(clientSecret: String?, publishableKey: String?, block: (String, String) -> Unit) {
        if (clientSecret != null && publishableKey != null) block(clientSecret, publishableKey)
    }
}
