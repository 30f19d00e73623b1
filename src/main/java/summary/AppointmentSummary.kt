package summary

import cartmodel.CartUiState
import com.weldaza.fma.feature.book.appointment.presentation.model.PricingOptionType
import pricing.PricingOption

/** What the appointment summary shows: when, where (with the cancellation policy), the lines and the total. */
data class AppointmentSummaryContent(
    val dateTime: ClassDateTime,
    val location: AppointmentSummaryLocation,
    val total: String,
    val lineItems: CartUiState.Details,
    val showPayNow: Boolean
)

data class AppointmentSummaryLocation(val cancellationPolicy: CancellationPolicy?, val name: String?)

data class CancellationPolicy(
    val enabled: Boolean,
    val earlyCancelDate: String,
    val earlyCancelTime: String,
    val lateCancelFeeFirst: String?,
    val lateCancelFeeSecond: String?
)

/** How the appointment's time is shown: its date alone (from its start) or, once a note is added, date and time. */
sealed class ClassDateTime {
    data class DateOnly(val startDateTime: String?) : ClassDateTime()
    object DateTime : ClassDateTime()
}

sealed class AppointmentSummaryViewState {
    object Loading : AppointmentSummaryViewState()
    data class ContinueLoading(val content: AppointmentSummaryContent) : AppointmentSummaryViewState()
    data class Ready(val content: AppointmentSummaryContent) : AppointmentSummaryViewState()
    /** An item nothing can pay for; [serviceName] names it when it is the only one. */
    data class MissingItem(val content: AppointmentSummaryContent, val serviceName: String?) : AppointmentSummaryViewState()
    data class MissingPayLater(val content: AppointmentSummaryContent) : AppointmentSummaryViewState()
}

sealed class AppointmentSummaryEvent {
    /** The client's profile lacks required information. */
    data class Error(val message: String?) : AppointmentSummaryEvent()
    /** The client has to accept the terms first. */
    object Continue : AppointmentSummaryEvent()
    data class Failure(val error: Throwable) : AppointmentSummaryEvent()
}

/** A purchase option or pass offered for a cart item, as the option list shows it. */
data class PaidPricingOption(
    val cartCommand: String,
    val name: String,
    val formattedPrice: String,
    val durationTypePaidPricingOption: DurationType = DurationType.NONE,
    val isUnlimited: Boolean = false,
    val quantity: Int = 0,
    val selected: Boolean = false,
    val formattedExpirationDate: String? = null,
    val restrictions: Int? = null,
    val description: String? = null,
    val duration: Int? = null,
    val type: PricingOptionType? = null
) : PricingOption

enum class DurationType { NONE, DAYS, WEEKS, MONTHS, YEARS }

/** The duration type of a purchase option as the server names it ("Days", "Months", …). */
object PricingOptionDurationMapper {
    fun map(durationType: String?): DurationType =
        DurationType.values().firstOrNull { it.name.equals(durationType, ignoreCase = true) } ?: DurationType.NONE
}
