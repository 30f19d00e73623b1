package com.weldaza.fma.feature.book.appointment.presentation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.weldaza.fma.R
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType

/** Where the appointment screens go on with the cart. */
class CartInteractor {
    /** To checkout with the appointment's cart. */
    fun continueToBooking(): NavDirections = object : NavDirections {
        override val actionId = R.id.action_appointment_add_ons_to_checkout
        override val arguments = Bundle().apply {
            putParcelable(CheckoutActivity.EXTRA_SELECTION, CheckoutSelection(CheckoutType.APPOINTMENT))
        }
    }

    companion object {
        val instance = CartInteractor()
    }
}
