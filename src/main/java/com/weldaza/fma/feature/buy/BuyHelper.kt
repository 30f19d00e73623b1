package com.weldaza.fma.feature.buy

import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.PassDetails

/** A cart as a screen's checkout block shows it: with or without prices and taxes, and the booking's length. */
data class CheckoutCart(val cart: CartV2, val showPrices: Boolean, val showTaxes: Boolean, val durationMinutes: Int?)

object BuyHelper {
    fun toCheckoutCart(cart: CartV2, showPrices: Boolean, showTaxes: Boolean, duration: Int?): CheckoutCart =
        CheckoutCart(cart, showPrices, showTaxes, duration)

    /** The pass used unless another is chosen: the one that expires first. */
    fun defaultPass(passes: List<PassDetails>): PassDetails? =
        passes.minByOrNull { it.expirationDate ?: "9999" }
}
