/*
 * Gift-card request type; its single variant pairs an external id with a site.
 */
package app.cart.model

sealed class GiftCardRequest {
    data class ConnectGiftCardRequest(
        val gcExternalId: String,
        val siteId: Int
    ) : GiftCardRequest()
}
