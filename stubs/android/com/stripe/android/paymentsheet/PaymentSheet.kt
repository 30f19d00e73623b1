// Stands in for the Stripe Android SDK (a billing service, not rebuilt here): only the members the
// app calls, as plain configuration values.
package com.stripe.android.paymentsheet

/**
 * Unlike the SDK's PaymentSheet, built from an activity or fragment with a result callback, this
 * takes nothing and presents no payment form.
 */
class PaymentSheet {
    data class BillingDetails(val email: String? = null, val name: String? = null, val phone: String? = null)

    data class BillingDetailsCollectionConfiguration(
        val email: CollectionMode = CollectionMode.Automatic,
        val attachDefaultsToPaymentMethod: Boolean = false,
    ) {
        enum class CollectionMode { Automatic, Never, Always }
    }

    data class Colors(
        val primary: Int,
        val surface: Int,
        val component: Int,
        val componentBorder: Int,
        val componentDivider: Int,
        val onComponent: Int,
        val subtitle: Int,
        val placeholderText: Int,
        val appBarIcon: Int,
        val onSurface: Int,
        val error: Int,
    )

    data class Appearance(val colorsLight: Colors? = null) {
        class Builder {
            private var colorsLight: Colors? = null
            fun colorsLight(colors: Colors) = apply { colorsLight = colors }
            fun build() = Appearance(colorsLight)
        }
    }

    data class Configuration(
        val merchantDisplayName: String,
        val defaultBillingDetails: BillingDetails? = null,
        val allowsDelayedPaymentMethods: Boolean = false,
        val appearance: Appearance = Appearance(),
        val billingDetailsCollectionConfiguration: BillingDetailsCollectionConfiguration = BillingDetailsCollectionConfiguration(),
    )
}
