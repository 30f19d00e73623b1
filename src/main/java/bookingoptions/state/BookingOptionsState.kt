package bookingoptions.state

import booking.PricingOptionSelection
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.home.presentation.PickASpotState

/** The booking options sheet's start: who books, the spot held, whether others can be booked, the option picked. */
data class BookingOptionsState(
    val user: FamilyAccountUser,
    val spotState: PickASpotState?,
    val hasGuests: Boolean,
    val pricingOption: PricingOptionSelection?,
    val isAllowed: Boolean?,
)
