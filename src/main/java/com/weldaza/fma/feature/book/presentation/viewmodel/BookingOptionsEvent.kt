package com.weldaza.fma.feature.book.presentation.viewmodel

import booking.PricingOptionSelection

/** What the booking options sheet asks of the class detail screen. */
sealed class BookingOptionsEvent {
    object Back : BookingOptionsEvent()
    object AddToCart : BookingOptionsEvent()
    object ShowPricingOptions : BookingOptionsEvent()
    data class PricingOptionSelected(val pricingOption: PricingOptionSelection) : BookingOptionsEvent()
}
