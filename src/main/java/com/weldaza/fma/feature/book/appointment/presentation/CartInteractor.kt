package com.weldaza.fma.feature.book.appointment.presentation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.weldaza.fma.R

/** Where the appointment screens go on with the cart. */
class CartInteractor {
    /** To the summary of the appointment's cart. */
    fun continueToBooking(): NavDirections = object : NavDirections {
        override val actionId = R.id.action_appointment_add_ons_to_summary
        override val arguments = Bundle()
    }

    companion object {
        val instance = CartInteractor()
    }
}
