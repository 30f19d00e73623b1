package summary

import com.weldaza.fma.views.viewmodels.CheckoutEvent

/** What the class detail screen hears of its cart's checkout: the checkout's own events. */
typealias CartSummary = CheckoutEvent
