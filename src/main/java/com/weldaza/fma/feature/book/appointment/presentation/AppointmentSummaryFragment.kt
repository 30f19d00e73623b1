/*
 * Shows an appointment's summary in Compose and drives it on to checkout. The screen draws from
 * viewModel.viewState, while the service name and start time come from the
 * PendingAppointmentViewModel shared with the activity. The book button calls onCtaClick. Once the
 * view state is ContinueLoading and cartAndStatus reports the cart done loading, the fragment
 * clears loading and either navigates to checkout or shows a toast. Every navigation event from
 * the view model is handled as an error: it clears loading and shows a toast.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import app.cart.model.CartState
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.compose.toolbars.TopBar
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentSummaryViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.location.util.showAddNoteBottomSheet
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.viewmodels.CheckoutSelection
import com.weldaza.fma.views.viewmodels.CheckoutType
import org.koin.androidx.viewmodel.ext.android.viewModel
import summary.AppointmentSummaryEvent
import summary.AppointmentSummaryViewState

/**
 * The appointment's summary ([AppointmentSummaryViewModel]) over its cart: each service with the
 * pricing options and passes to book it with, the total, a note, and the button that books it
 * (on to checkout with the cart) or tells what is missing.
 */
class AppointmentSummaryFragment : Fragment() {

    /**
     * This view model is scoped to this fragment, unlike pendingViewModel.
     */
    private val viewModel: AppointmentSummaryViewModel by viewModel()
    /**
     * Shared with the activity, so the pending service data set by earlier screens is readable
     * here.
     */
    private val pendingViewModel: PendingAppointmentViewModel by activityViewModels()
    /**
     * Held on the fragment rather than remembered, so the note lasts as long as the fragment
     * instance, across view re-creation.
     */
    private var note by mutableStateOf("")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registered with viewLifecycleOwner, so the observer ends with the view. Every event, not
        // only Error or Failure, ends loading and shows a toast.
        viewModel.navigationEvents.observe(viewLifecycleOwner) { event ->
            viewModel.setLoading(false)
            // The message comes from an Error's message or a Failure's error. Any other event, or
            // a null message, falls back to missing_booking_details.
            val message = (event as? AppointmentSummaryEvent.Error)?.message ?: (event as? AppointmentSummaryEvent.Failure)?.error?.message
            // The toast always shows, with the event's message or the fallback text.
            Toast.makeText(requireContext(), message ?: getString(R.string.missing_booking_details), Toast.LENGTH_SHORT).show()
        }
        // Once the cart has settled after the button, the booking goes on to checkout.
        viewModel.cartAndStatus.observe(viewLifecycleOwner) { (cart, loading) ->
            if (loading || viewModel.viewState.value !is AppointmentSummaryViewState.ContinueLoading) return@observe
            // Loading is cleared before either outcome, so the spinner stops whether checkout
            // opens or the toast shows.
            viewModel.setLoading(false)
            // Only a CartV2Response counts as a ready cart; any other CartState shows the
            // missing-details toast.
            if (cart is CartState.CartV2Response) {
                // The checkout type APPOINTMENT is passed under CheckoutActivity's selection key.
                findNavController().navigate(
                    R.id.action_appointment_summary_to_checkout,
                    bundleOf(CheckoutActivity.EXTRA_SELECTION to CheckoutSelection(CheckoutType.APPOINTMENT)),
                )
            } else {
                // This uses the same fallback text as the error events.
                Toast.makeText(requireContext(), R.string.missing_booking_details, Toast.LENGTH_SHORT).show()
            }
        }
        // The whole screen is one ComposeView.
        return ComposeView(inflater.context).apply {
            setContent {
                AppTheme {
                    // collectAsState recomposes the screen on each view state change.
                    val state = viewModel.viewState.collectAsState().value
                    Column(Modifier.verticalScroll(rememberScrollState())) {
                        // The title is blank when there is no pending service data. Back pops this
                        // destination.
                        TopBar(title = pendingViewModel.pendingServiceData?.serviceName.orEmpty(), onBackClick = { findNavController().popBackStack() })
                        // The when covers every view state. Loading alone has no content, and all
                        // the others are drawn by the same layout.
                        val content = when (state) {
                            is AppointmentSummaryViewState.Ready -> state.content
                            is AppointmentSummaryViewState.MissingItem -> state.content
                            is AppointmentSummaryViewState.MissingPayLater -> state.content
                            is AppointmentSummaryViewState.ContinueLoading -> state.content
                            // Loading maps to null content, which leads to the spinner below.
                            AppointmentSummaryViewState.Loading -> null
                        }
                        // The top bar stays above the spinner because it was drawn first.
                        if (content == null) {
                            CircularProgressIndicator(Modifier.padding(16.dp))
                            // Returning from the Column skips the rest of the body, so only the
                            // top bar and the spinner show.
                            return@Column
                        }
                        // Every 'T' in startTime becomes a space. A null location name or start
                        // time is dropped from the line.
                        Text(listOfNotNull(content.location.name, pendingViewModel.pendingServiceData?.startTime?.replace('T', ' ')).joinToString(" · "), Modifier.padding(16.dp))
                        // Each line lists its pricing options first, then its passes, both looked
                        // up by the line's secondaryText. Tapping an option sends its cartCommand
                        // under that same secondaryText.
                        content.lineItems.lineItems.forEach { line ->
                            Text(listOf(line.title, line.price).joinToString(" · "), Modifier.padding(horizontal = 16.dp))
                            (viewModel.getPricingOptionItems(line.secondaryText) + viewModel.getPassItems(line.secondaryText)).forEach { option ->
                                Row(Modifier.fillMaxWidth().clickable { viewModel.selectPricingOption(line.secondaryText, option.cartCommand) }) {
                                    // onClick is null, so the row's clickable handles taps.
                                    RadioButton(selected = option.selected, onClick = null)
                                    // Each option shows its name and formatted price.
                                    Text("${option.name} · ${option.formattedPrice}")
                                }
                            }
                        }
                        // MissingItem shows what is missing, naming the service when it is known.
                        // Ready offers the note. Other states add nothing here.
                        when (state) {
                            is AppointmentSummaryViewState.MissingItem -> Text(
                                state.serviceName?.let { stringResource(R.string.appointment_missing_pricing_option, it) }
                                    ?: stringResource(R.string.appointment_missing_pricing_options),
                                Modifier.padding(16.dp),
                            )
                            // A note is sent with the appointment once the summary is ready.
                            is AppointmentSummaryViewState.Ready -> TextButton(onClick = {
                                showAddNoteBottomSheet(note) { note = it; viewModel.submitNote(it) }
                            }) { Text(note.ifEmpty { stringResource(R.string.appointment_add_note) }) }
                            else -> Unit
                        }
                        // The total is inserted as given into the appointment_total text.
                        Text(stringResource(R.string.appointment_total, content.total), Modifier.padding(16.dp))
                        // Taps during ContinueLoading are ignored, so a second continue does not
                        // start. The button is not drawn as disabled, though.
                        BrandButton(
                            onClick = { if (state !is AppointmentSummaryViewState.ContinueLoading) viewModel.onCtaClick() },
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                        ) { Text(stringResource(R.string.appointment_book)) }
                    }
                }
            }
        }
    }
}
