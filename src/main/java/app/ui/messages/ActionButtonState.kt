/*
 * Models the action button offered for a visit message. Each case carries its own data, and the
 * label is resolved once from a string resource when the instance is built. EmptyMessage and
 * OpenLivestream pass no resource, so their message is empty.
 */
package app.ui.messages

import android.content.Context
import androidx.annotation.StringRes
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.VisitPlaceholder

sealed class ActionButtonState(context: Context? = null, @StringRes stringResource: Int? = null) {

    object EmptyMessage : ActionButtonState()
    data class Cancel(val cancellabilityStatus: VisitPlaceholder, private val context: Context): ActionButtonState(context, R.string.cancel_booking_button_text)
    data class OpenLivestream(val livestreamUrl: String?, private val context: Context) :ActionButtonState(){}
    data class EditReview(private val context: Context): ActionButtonState(context, R.string.edit_review)
    data class RateAndReview(private val context: Context): ActionButtonState(context, R.string.rate_and_review)

    /**
     * If the context or the resource is absent, the message falls back to "".
     */
    val message : String = stringResource?.let { context?.resources?.getString(it) } ?: ""
}
