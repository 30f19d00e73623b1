package com.lorrenor.consplat.data.enums

/**
 * Enumeration representing the status of the cart.
 *
 * @property key A string identifier for the status.
 */
enum class CartStatus(val key: String) {
    ACTIVE("Active"),
    EXPIRED("Expired"),
    ABANDONED("Abandoned"),
    PROCESSING_PURCHASES("ProcessingPurchases"),
    PROCESSING_BOOKINGS("ProcessingBookings"),
    BOOKING_FAILED("BookingFailed"),
    BOOKINGS_COMPLETE("BookingsComplete"),
    AUTHORIZATION_CHALLENGED("AuthorizationChallenged"),
    PROCESSING_COMPLETE("ProcessingComplete"),
    PURCHASE_FAILED("PurchaseFailed"),
    PURCHASE_FINALIZED("PurchaseFinalized"),
    /**
     * fromKey returns UNKNOWN for null or unmatched keys, so this constant must stay.
     */
    UNKNOWN("Unknown");

    companion object Lookup {
        /**
         * A map to store the status and key pairs for easy lookup.
         */
        private val statusByKey = values().associateBy { it.key }
        /**
         * Retrieves a status based on the provided key.
         *
         * @param retrievedString The key to look up the status.
         * @return The corresponding status if found, or UNKNOWN otherwise.
         */
        fun fromKey(retrievedString: String?) = statusByKey[retrievedString] ?: UNKNOWN
    }
}
