/*
 * Shows a profile's visits in a sectioned list built on EntityListAdapter, whose section rows are
 * titled by labelProvider from each item's direction. For content rows, getItemViewType picks one
 * of three local view types: previous, upcoming or empty. getLayoutId and createViewHolder map
 * those types to a layout and a matching holder, and onBindItem casts the holder back by the same
 * type before binding. Holders send clicks to the callbacks stored by setListeners. Until
 * setListeners is called, those fields are null and every click does nothing.
 */
package com.weldaza.fma.feature.profile

import app.ui.messages.ActionButtonState
import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.common.view.setClickAction
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.presentation.AccessState
import com.weldaza.fma.feature.profile.presentation.EmptyScheduleHeader
import com.weldaza.fma.feature.profile.presentation.ExploreActionState
import com.weldaza.fma.feature.profile.presentation.PreviousVisitView
import com.weldaza.fma.feature.profile.presentation.VisitDirectionState
import com.weldaza.fma.feature.profile.presentation.mapper.emptyScheduleState
import com.weldaza.fma.feature.profile.presentation.mapper.isUpcoming
import com.weldaza.fma.feature.profile.presentation.mapper.toProfileUiState
import com.weldaza.fma.feature.profile.presentation.mapper.toReservationUiModel
import com.weldaza.fma.views.fragments.adapters.EntityListAdapter
import com.galrelor.pickaspot.ui.coil.loadSvg
import databinding.EmptyVisitBinding
import databinding.PreviousVisitBinding
import databinding.RightIconBinding
import databinding.UpcomingVisitBinding
import java.lang.ref.WeakReference
import theme.ThemeUtils

/**
 * Adapter listing a profile's upcoming and previous visits, grouped by direction.
 */
class ProfileScheduleVisitAdapter(
    context: Context,
    items: List<VisitDirectionState>
) : EntityListAdapter<VisitDirectionState>(
    context,
    R.layout.right_icon,
    android.R.id.text1,
    items,
    Companion.labelProvider(context)
) {

    /**
     * The label provider sits in the companion because it is built inside the superclass
     * constructor call, where instance members cannot yet be used.
     */
    companion object {
        /**
         * Only UPCOMING maps to R.string.upcoming; every other direction, including any added
         * later, gets R.string.previous.
         */
        private val directionLabel: (Context, VisitDirectionState) -> String = { context, item ->
            context.getString(
                if (item.direction == VisitEntityDirection.UPCOMING) {
                    R.string.upcoming
                } else {
                    R.string.previous
                }
            )
        }

        /**
         * Wraps directionLabel so the base adapter can ask for a section title per item, using the
         * context captured here.
         */
        fun labelProvider(context: Context): EntityListAdapter.ItemTextProvider<VisitDirectionState> =
            EntityListAdapter.ItemTextProvider { item ->
                directionLabel(context, item)
            }
    }

    /**
     * These three callbacks are held weakly and read through get() on every click. If the referent
     * has been cleared, or setListeners was never called, the click is silently dropped.
     */
    private var actionListener: WeakReference<((ActionButtonState, Int) -> Unit)>? = null
    private var exploreListener: WeakReference<((ExploreActionState) -> Unit)>? = null
    private var clickListener: WeakReference<((VisitEntity) -> Unit)>? = null
    /**
     * Unlike the other callbacks, this one is held strongly for the adapter's lifetime.
     */
    private var viewMetricsClick: ((PreviousVisitView) -> Unit)? = null

    init {
        // Stable ids let RecyclerView match rows across updates by getItemId rather than by
        // position.
        setHasStableIds(true)
    }

    @LayoutRes
    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            VISIT_PREVIOUS_ITEM_LAYOUT -> R.layout.previous_visit
            VISIT_UPCOMING_ITEM_LAYOUT -> R.layout.upcoming_visit
            VISIT_EMPTY_ITEM_LAYOUT -> R.layout.empty_visit
            else -> throw IllegalStateException("Invalid view type")
        }
    }

    override fun getEmptyMessage(): String {
        return ""
    }

    /**
     * Returns the item at [position], adding an empty upcoming entry when no upcoming items are listed.
     */
    fun getScheduleItem(position: Int): VisitDirectionState {
        // The item is read before the list may grow, so the returned value is the one at position
        // as the list stood on entry.
        val item = super.getItemAt(position)
        val items = findItemsByLabel(context.getString(R.string.upcoming))
        // When the upcoming section has no items, an Empty UPCOMING entry is appended so that
        // section can show its empty-state row.
        if (items.isEmpty()) {
            addItem(VisitDirectionState.Empty(VisitEntityDirection.UPCOMING))
        }
        return item
    }

    /**
     * Replaces all four callbacks on each call. Holders read the fields at click time, so rows
     * that are already bound pick up the new callbacks without being rebound.
     */
    fun setListeners(
        clickListener: (VisitEntity) -> Unit,
        actionListener: (ActionButtonState, Int) -> Unit,
        exploreListener: (ExploreActionState) -> Unit,
        viewMetricsClick: (PreviousVisitView) -> Unit
    ) {
        this.clickListener = WeakReference(clickListener)
        this.actionListener = WeakReference(actionListener)
        this.exploreListener = WeakReference(exploreListener)
        this.viewMetricsClick = viewMetricsClick
    }

    override fun getItemViewType(position: Int): Int {
        // Any type other than the base's content type is returned unchanged, so section rows keep
        // the base adapter's handling.
        val superViewType = super.getItemViewType(position)
        // -59 is the view type the base adapter uses for content rows
        if (superViewType != -59) {
            return superViewType
        }
        // Available rows split by isUpcoming on the entity, not by
        // item.direction, so the row layout and the section label come from different sources.
        return when (val item = getItem(position) as VisitDirectionState) {
            is VisitDirectionState.Available -> {
                // An entity that isUpcoming gets the upcoming layout; otherwise the previous
                // layout is used.
                if (item.entity.isUpcoming()) {
                    VISIT_UPCOMING_ITEM_LAYOUT
                } else {
                    VISIT_PREVIOUS_ITEM_LAYOUT
                }
            }
            is VisitDirectionState.Empty -> VISIT_EMPTY_ITEM_LAYOUT
        }
    }

    override fun onBindItem(position: Int, viewHolder: RecyclerView.ViewHolder, viewType: Int) {
        // The viewType passed in comes from getItemViewType, and the casts below rely on
        // createViewHolder having built the holder for that same type. An Available item with any
        // other viewType binds nothing.
        when (val item = this.getItem(position) as VisitDirectionState) {
            is VisitDirectionState.Empty -> {
                val emptyViewHolder = viewHolder as EmptyVisitEntityViewHolder
                emptyViewHolder.bind(item.emptyScheduleState(context))
            }
            is VisitDirectionState.Available -> {
                when (viewType) {
                    VISIT_PREVIOUS_ITEM_LAYOUT -> {
                        val visitEntityViewHolder = viewHolder as PreviousVisitEntityViewHolder
                        // Previous rows bind a PreviousVisitView mapped from the entity. Upcoming
                        // rows get the whole Available state, because that holder also reads the
                        // primary and secondary loading flags.
                        visitEntityViewHolder.bind(item.entity.toProfileUiState(context))
                    }
                    VISIT_UPCOMING_ITEM_LAYOUT -> {
                        val visitEntityViewHolder = viewHolder as UpcomingVisitEntityViewHolder
                        visitEntityViewHolder.bind(item)
                    }
                }
            }
        }
    }

    /**
     * Each holder wraps its view binding. The types must stay in step with getLayoutId so each
     * binding is applied to the layout it was generated for.
     */
    override fun createViewHolder(viewType: Int, view: View): RecyclerView.ViewHolder = when (viewType) {
        VISIT_PREVIOUS_ITEM_LAYOUT -> PreviousVisitEntityViewHolder(PreviousVisitBinding.bind(view))

        VISIT_UPCOMING_ITEM_LAYOUT -> UpcomingVisitEntityViewHolder(UpcomingVisitBinding.bind(view))

        VISIT_EMPTY_ITEM_LAYOUT -> EmptyVisitEntityViewHolder(EmptyVisitBinding.bind(view))

        else -> throw IllegalStateException("Invalid view type")
    }

    /**
     * Section rows inflate R.layout.right_icon, as passed to the superclass, and this holder
     * exposes that layout's icon view.
     */
    override fun createConvertViewHolder(convertView: View): EntityListAdapter<VisitDirectionState>.IconViewHolder {
        return RightIconViewHolder(RightIconBinding.bind(convertView))
    }

    /**
     * Common base for the three content holders, so the base adapter can treat them all as
     * ContentViewHolder.
     */
    private open inner class BaseViewHolder(itemView: View) : ContentViewHolder(itemView)

    /**
     * A view holder shown when a direction has no visits.
     */
    private inner class EmptyVisitEntityViewHolder(
        private val binding: EmptyVisitBinding
    ) : BaseViewHolder(binding.root) {

        /**
         * The title joins dayName and timeRange with one space; for example, "Mon" and "8:00–9:00"
         * give "Mon 8:00–9:00".
         */
        fun bind(item: EmptyScheduleHeader) = with(binding) {
            title.text = "${item.dayName} ${item.timeRange}"

            // Only a NavigateToSchedule action shows the button. Every other action hides it with
            // GONE, so it takes no space.
            when (val action = item.exploreAction) {
                is ExploreActionState.NavigateToSchedule -> {
                    exploreButton.visibility = VISIBLE
                    exploreButton.text = action.label
                    // The listener is set again on every bind because recycled holders would
                    // otherwise keep the previous item's action.
                    exploreButton.setOnClickListener {
                        exploreListener?.get()?.invoke(item.exploreAction)
                    }
                }
                else -> {
                    exploreButton.visibility = GONE
                }
            }
        }
    }

    private inner class PreviousVisitEntityViewHolder(private val binding: PreviousVisitBinding) :
        BaseViewHolder(binding.root) {

        /**
         * labelBuilder gathers the row's texts, one per line, in display order. It becomes the
         * root's contentDescription, so the whole row is read aloud as one item.
         */
        fun bind(item: PreviousVisitView) = with(binding) {
            val labelBuilder = StringBuilder()
            // Previous rows get no row-level click handler. Clearing it removes any listener left
            // from an earlier bind.
            itemView.setOnClickListener(null)

            title.text = item.title
            labelBuilder.append(item.title).append('\n')
            subtitle.text = item.subtitle
            labelBuilder.append(item.subtitle).append('\n')
            timeZone.text = item.timeZone
            // The visible text is timeZone, but the spoken label uses timeZoneName, and only when
            // the time zone is not blank.
            if (item.timeZone.isNotBlank()) {
                timeZone.visibility = VISIBLE
                labelBuilder.append(item.timeZoneName).append('\n')
            } else {
                timeZone.visibility = GONE
            }
            date.text = item.dateText
            date.contentDescription = item.dateDescription
            // The spoken label uses dateDescription rather than the shown dateText.
            labelBuilder.append(item.dateDescription).append('\n')
            duration.text = item.durationText
            labelBuilder.append(item.durationText).append('\n')

            if (item.location.isNotBlank()) {
                location.text = item.location
                location.visibility = VISIBLE
                labelBuilder.append(item.location).append('\n')
            } else {
                location.visibility = GONE
            }

            details.text = item.details
            labelBuilder.append(item.details).append('\n')

            // With the flag on and a guest state present, the guest label replaces the spot icon
            // and name, and none of it is added to the spoken label.
            if (DevelopmentFlags.BOBOAG_V1.isEnabled() && item.guestState != null) {
                bookedForLabel.text = item.guestState?.label(context)
                bookedForLabel.visibility = VISIBLE
                spotIcon.visibility = GONE
                spotName.visibility = GONE
            } else {
                val reservationInfo = item.reservationInfo
                // A null reservationInfo leaves the spot views with whatever an earlier bind set,
                // but the visibility lines below hide them.
                if (reservationInfo != null) {
                    spotIcon.loadSvg(reservationInfo.iconUrl, null)
                    val statusLabel = reservationInfo.label(context)
                    spotName.text = statusLabel
                    labelBuilder.append(statusLabel).append('\n')
                }

                bookedForLabel.visibility = GONE
                // The icon needs a non-null iconUrl, but the name only needs reservationInfo. A
                // reservation without an icon therefore shows its name alone.
                spotIcon.visibility = if (item.reservationInfo?.iconUrl != null) VISIBLE else GONE
                spotName.visibility = if (item.reservationInfo != null) VISIBLE else GONE
            }

            // The rating bar appears only for a Loaded rating; the rating value is converted to a
            // Float for the bar.
            when (val ratingState = item.ratingState) {
                is AccessState.Loaded -> {
                    ratingBar.visibility = VISIBLE
                    ratingBar.rating = ratingState.value.rating.toFloat()
                }
                else -> {
                    ratingBar.visibility = GONE
                }
            }

            // Every appended part ends with '\n', so the description ends with a trailing newline.
            binding.root.contentDescription = labelBuilder

            // Reset the action button layout for when the view metrics button is hidden
            viewMetricsActionButton.visibility = GONE
            // This restores the single-button constraints, with the end pinned to the parent and
            // start and endToStart cleared. A recycled holder that last showed the metrics button
            // would otherwise keep the two-button arrangement.
            with(actionButton as View) {
                val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
                layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE

                layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
                setLayoutParams(layoutParams)
            }

            // An EmptyMessage state hides the button with the given visibility. Any other state
            // shows its message, and on click passes the state and the holder's layoutPosition at
            // click time.
            fun bindActionButton(button: Button, state: ActionButtonState, noneStateVisibility: Int) {
                if (state is ActionButtonState.EmptyMessage) {
                    button.visibility = noneStateVisibility
                } else {
                    button.visibility = VISIBLE
                    button.text = state.message
                    button.setClickAction { actionListener?.get()?.invoke(state, layoutPosition) }
                }
            }

            // fill action button with latest state info and set click listener
            bindActionButton(button = actionButton, state = item.actionButtonState, noneStateVisibility = GONE)

            // Metrics are shown only when isEnabled is exactly true; a null isEnabled counts as
            // off.
            item.visitMetrics?.let {
                if (it.isEnabled == true) {
                    val viewMetricsButton = binding.viewMetricsActionButton
                    viewMetricsButton.visibility = VISIBLE

                    // fill action button with latest state info and set click listener
                    bindActionButton(button = actionButton, state = item.actionButtonState, noneStateVisibility = INVISIBLE)

                    // Adjust the layout of the action button to match the view metrics button positioning
                    with(actionButton as View) {
                        // The action button now runs from the parent start to the metrics button,
                        // with its end-to-parent constraint cleared, so the two form a horizontal
                        // chain.
                        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        layoutParams.endToStart = R.id.viewMetricsActionButton
                        layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE

                        layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        setLayoutParams(layoutParams)
                    }
                    // Passes the whole PreviousVisitView for this bind to the strongly held
                    // metrics callback.
                    binding.viewMetricsActionButton.setClickAction {
                        this@ProfileScheduleVisitAdapter.viewMetricsClick?.invoke(item)
                    }
                }
            }
        }
    }

    /**
     * A view holder presenting an upcoming visit with its primary and secondary actions.
     */
    private inner class UpcomingVisitEntityViewHolder(
        private val binding: UpcomingVisitBinding
    ) : BaseViewHolder(binding.root) {

        /**
         * Maps the entity to a reservation UI model on every bind, then fills the views and the
         * spoken label from it, as the previous holder does.
         */
        fun bind(itemState: VisitDirectionState.Available) = with(binding) {
            val labelBuilder = StringBuilder()

            val item = itemState.entity
            val info = item.toReservationUiModel(context)

            // These local functions capture this bind's item and info, so each click reports the
            // visit shown at bind time.
            fun onClick(view: View) {
                clickListener?.get()?.invoke(item)
            }

            fun onActionClick(view: View) {
                // Sends the primary action's state together with the holder's position at click
                // time.
                actionListener?.get()?.invoke(info.primaryActionButtonState, layoutPosition)
            }

            itemView.setOnClickListener(::onClick)

            startDate.text = info.startDate
            labelBuilder.append(info.startDate).append('\n')
            startTime.text = info.scheduleLabel
            labelBuilder.append(info.scheduleLabel).append('\n')
            timeZone.text = info.timeZone
            if (info.timeZone.isNotBlank()) {
                timeZone.visibility = VISIBLE
                labelBuilder.append(info.timeZoneName).append('\n')
            } else {
                timeZone.visibility = GONE
            }

            duration.text = info.durationLabel
            duration.contentDescription = info.durationDescriptionLabel
            labelBuilder.append(info.durationDescriptionLabel).append('\n')

            className.text = info.className
            labelBuilder.append(info.className).append('\n')
            // A blank instructor name hides both the name and the substitute marker. Otherwise a
            // substitute is flagged by the marker and by colorError text instead of
            // colorSecondary.
            if (info.instructorFullName.isNotBlank()) {
                staffName.text = info.instructorFullName
                staffName.visibility = VISIBLE
                substituteLabel.visibility = if (info.isSubstituteInstructor) VISIBLE else GONE
                staffName.setTextColor(
                    ThemeUtils.resolveColorAttribute(
                        staffName.context,
                        if (info.isSubstituteInstructor) R.attr.colorError else R.attr.colorSecondary
                    )
                )
                labelBuilder.append(info.instructorFullName).append('\n')
            } else {
                staffName.visibility = GONE
                substituteLabel.visibility = GONE
            }

            details.text = info.locationFullName
            labelBuilder.append(info.locationFullName).append('\n')

            if (DevelopmentFlags.BOBOAG_V1.isEnabled() && info.guestState != null) {
                bookedForLabel.text = info.guestState?.label(context)
                bookedForLabel.visibility = VISIBLE
                spotIcon.visibility = GONE
                spotName.visibility = GONE
            } else {
                if (info.spotReservationView != null) {
                    spotIcon.loadSvg(info.spotReservationView.iconUrl, null)
                    val statusLabel = info.spotReservationView.label(context)
                    spotName.text = statusLabel
                    labelBuilder.append(statusLabel).append('\n')
                }
                bookedForLabel.visibility = GONE
                spotIcon.visibility = if (info.spotReservationView?.iconUrl == null) GONE else VISIBLE
                spotName.visibility = if (info.spotReservationView != null) VISIBLE else GONE
            }

            // An empty waitlist label hides both waitlist views and adds nothing to the spoken
            // label.
            if (info.waitlistPositionLabel.isNotEmpty()) {
                waitlistPosition.text = info.waitlistPositionLabel
                waitlistLabel.visibility = VISIBLE
                waitlistPosition.visibility = VISIBLE
                labelBuilder.append(info.waitlistPositionLabel).append('\n')
            } else {
                waitlistLabel.visibility = GONE
                waitlistPosition.visibility = GONE
            }

            // While the secondary action is loading, its icon is cleared and a progress bar shows
            // in its place.
            secondaryAction.icon = if (itemState.secondaryActionLoading) {
                null
            } else {
                ThemeUtils.getTintedDrawable(
                    secondaryAction.context,
                    ThemeUtils.resolveColorAttribute(secondaryAction.context, R.attr.colorPrimary),
                    R.drawable.ic_account_settings
                )
            }
            secondaryProgressBar.visibility = if (itemState.secondaryActionLoading) VISIBLE else GONE
            // Visibility depends only on the waitlisted action state, not on loading, so a loading
            // button stays visible with empty text.
            secondaryAction.visibility = if (info.waitlistedStartActionState != ActionButtonState.EmptyMessage) VISIBLE else GONE
            // The message is added to the spoken label only inside the not-loading branch, so a
            // loading action is not announced.
            secondaryAction.text = if (itemState.secondaryActionLoading) "" else {
                labelBuilder.append(info.waitlistedStartActionState.message).append('\n')
                info.waitlistedStartActionState.message
            }
            // The click handler is set even when the button is hidden, and it always sends the
            // waitlisted state.
            secondaryAction.setClickAction {
                actionListener?.get()?.invoke(info.waitlistedStartActionState, layoutPosition)
            }

            // Primary loading only swaps the text for "" and shows the progress bar; the
            // visibility of primaryAction itself is not changed here.
            primaryProgressBar.visibility = if (itemState.primaryActionLoading) VISIBLE else GONE
            primaryAction.text = if (itemState.primaryActionLoading) "" else {
                labelBuilder.append(info.primaryActionButtonState.message).append('\n')
                info.primaryActionButtonState.message
            }
            primaryAction.setOnClickListener(::onActionClick)

            binding.root.contentDescription = labelBuilder
        }
    }

    /**
     * An IconViewHolder implementation showing the right-hand icon of a section row.
     */
    private inner class RightIconViewHolder(private val binding: RightIconBinding) : IconViewHolder(binding.root) {
        /**
         * Tells the base IconViewHolder which view in right_icon is its icon.
         */
        override fun getIconView(): View = binding.rightIcon
    }

}

/**
 * The three view types are consecutive: -591, -590 and -589. None of them equals the base content
 * type -59 that getItemViewType checks for.
 */
private const val VISIT_PREVIOUS_ITEM_LAYOUT = -591
private const val VISIT_UPCOMING_ITEM_LAYOUT = VISIT_PREVIOUS_ITEM_LAYOUT + 1
private const val VISIT_EMPTY_ITEM_LAYOUT = VISIT_PREVIOUS_ITEM_LAYOUT + 2
