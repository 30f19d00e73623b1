package com.galrelor.connect.utils

import java.text.NumberFormat
import java.util.Locale

/**
 * Point-of-sale helpers the checkout screens share.
 */
object POSPaymentUtils {
    /** The currency format amounts are shown in, in the device's locale. */
    @JvmStatic
    fun getCurrencyFormatter(): NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
}
