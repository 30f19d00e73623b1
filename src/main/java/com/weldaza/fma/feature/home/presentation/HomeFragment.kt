/*
 * Builds the home tab as a scroll view of plain views: a location choice that stays hidden until
 * HomeViewModel says to show it, above a container that is rebuilt from the module list each time
 * that list changes. Each module view model is matched by its type and becomes a section that
 * fills in when its LiveData emits, and taps on a section go back to that module. The fragment
 * also observes HomeViewModel's action LiveData to navigate to class or appointment details, or to
 * start the video details or promos pager activity. onCreateView sets the lateinit container that
 * addModule and show write to, so it must run first.
 */
package com.weldaza.fma.feature.home.presentation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.home.mapping.formatDateLabel
import app.home.mapping.formatTimeLabel
import com.weldaza.fma.R
import com.weldaza.fma.feature.home.domain.interactor.GetPromos
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.HomeViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.LastVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.LocationViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NewVideosViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NextVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.location.util.showLocationQuickPicker
import com.weldaza.fma.feature.location.showLocationPickerUntilGymSelected
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel
import com.weldaza.fma.feature.video.ClassStaffList
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import requests.PromoRequest

/**
 * A bottom tab of [com.weldaza.fma.feature.navigation.BottomNavigationActivity]: the home modules
 * [HomeViewModel] loads, one section each, in their order. A class opens its details, a promo
 * group its promos pager, a new video its details.
 */
class HomeFragment : Fragment() {

    private val viewModel: HomeViewModel by viewModel()
    private val getPromos: GetPromos by inject()
    private val quickPickerViewModel: LocationQuickPickerViewModel by viewModel()

    private lateinit var modules: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set here because addModule and show add views to this container, and reading a lateinit
        // before it is set throws.
        modules = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // The location choice shows when the owner has several locations; it opens the quick picker.
        val locationChoice = TextView(inflater.context).apply {
            setText(R.string.location_picker_title)
            setPadding(PADDING, PADDING, PADDING, 0)
            visibility = View.GONE
            setOnClickListener { showLocationQuickPicker(quickPickerViewModel) }
        }
        // GONE rather than INVISIBLE, so a hidden choice takes no space above the modules; the
        // observer is tied to the view's lifecycle.
        viewModel.locationPickerIconVisible.observe(viewLifecycleOwner) { locationChoice.visibility = if (it) View.VISIBLE else View.GONE }
        // A ScrollView takes only one direct child, so the location choice and the modules share
        // an inner vertical LinearLayout.
        return ScrollView(inflater.context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(locationChoice)
                addView(modules)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs each time the view is created, before any observer is attached.
        requireActivity().showLocationPickerUntilGymSelected()
        // Each emission clears every section and adds one per module in list order. For example, a
        // list of [welcome, next visit] gives two sections with the welcome section on top.
        viewModel.getModules().observe(viewLifecycleOwner) { list ->
            modules.removeAllViews()
            list.forEach { addModule(it) }
        }
        // Both class events use openClass, so they open the same class details destination.
        viewModel.nextVisitLive.observe(viewLifecycleOwner) { openClass(it.classId, it.siteId) }
        viewModel.upcomingClassesActionLiveData.observe(viewLifecycleOwner) { openClass(it.classId, it.siteId) }
        // The extras hold VideoDetailsArgs wrapping ClassStaffList().toBundle(), and
        // VideoDetailsArgs.fromBundle reads it back under the key "bundle".
        viewModel.newVideosActionLiveData.observe(viewLifecycleOwner) {
            startActivity(
                Intent(requireContext(), VideoDetailsActivity::class.java)
                    .putExtras(VideoDetailsArgs(ClassStaffList().toBundle()).toBundle())
            )
        }
        viewModel.nextVisit.observe(viewLifecycleOwner) {
            findNavController().navigate(
                HomeDirections.actionToAppointmentDetails(it.appointmentId, it.siteId, it.sessionTypeId, null)
            )
        }
        // The toast shows the emitted messageResId, and then the view model's load(true) runs.
        viewModel.lastVisit.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it.messageResId, Toast.LENGTH_SHORT).show()
            viewModel.load(true)
        }
        // The fetch runs in the view's lifecycleScope. If the view is destroyed before the promos
        // arrive, the coroutine is cancelled and no pager starts.
        viewModel.promoGroup.observe(viewLifecycleOwner) { group ->
            viewLifecycleOwner.lifecycleScope.launch {
                val promos = getPromos.fetchPromos(PromoRequest(group.id.toString(), false))
                // PromosPagerData is Parcelable and goes into the intent through
                // PromosPagerArgs.toBundle under "promosPagerData".
                startActivity(
                    Intent(requireContext(), PromosPagerActivity::class.java)
                        .putExtras(PromosPagerArgs(PromosPagerData(group.name, promos)).toBundle())
                )
            }
        }
    }

    private fun openClass(classId: Long, siteId: Int) {
        findNavController().navigate(HomeDirections.actionToClassDetails(classId, siteId, null))
    }

    /**
     * Modules are matched by runtime type, and a module of any other type adds nothing.
     * LocationViewModel adds its section at once, while every other branch goes through show,
     * which reserves its slot right away so the screen order follows the list order even if values
     * arrive late.
     */
    private fun addModule(module: ViewModel) {
        when (module) {
            is CustomHomeMessageViewModel -> module.welcomeMessage().show { section(it.title, it.body) }
            is WhatsHotViewModel -> module.label().show { label ->
                val groups = module.promoGroups().value.orEmpty()
                // The groups are read once, when the label emits, so groups set later show up only
                // on the label's next emission. Line i is "name: first promo title", and tapping
                // it passes groups[i]; with two groups, a tap on the second line opens
                // groups[1].promoGroup.
                section(label, *groups.map { "${it.promoGroup.name}: ${it.firstPromo.title}" }.toTypedArray()) { index ->
                    module.onPromoGroupClicked(groups[index].promoGroup)
                }
            }
            is NextVisitViewModel -> module.visit().show { visit ->
                section(
                    getString(R.string.home_next_visit),
                    visit.description,
                    listOf(visit.visitDateTimeLocation.formatDateLabel(), visit.visitDateTimeLocation.formatTimeLabel(), visit.locationName)
                        .filter { it.isNotBlank() }.joinToString(" · "),
                    *listOfNotNull(
                        (visit.spotState as? PickASpotState.AvailableSpot)?.let { getString(R.string.home_spot, it.spotName) },
                        visit.guestState.label(requireContext()),
                    ).toTypedArray(),
                ) { module.onVisitClicked() }
            }
            is LocationViewModel -> section(getString(R.string.home_no_upcoming_class), getString(R.string.home_find_class)) {
                // This section needs no LiveData. Its only line, the find class text, is tappable,
                // but the title is not.
                module.onBookClicked()
            }
            is UpcomingClassesViewModel -> module.upcomingClasses().show { upcoming ->
                section(
                    getString(R.string.home_upcoming_classes),
                    *upcoming.classes.map { "${it.name} · ${it.date.formatDateLabel()} ${it.date.formatTimeLabel()}" }.toTypedArray(),
                ) { index -> module.onClassClicked(upcoming.classes[index]) }
            }
            is LastVisitViewModel -> module.lastVisit().show { visit ->
                section(getString(R.string.home_last_visit), visit.name, visit.visitDateTimeLocation)
            }
            is NewVideosViewModel -> module.newVideos().show { videos ->
                section(
                    getString(R.string.home_new_videos),
                    *videos.videos.map { "${it.title} · ${it.instructorName}" }.toTypedArray(),
                ) { index -> module.onVideoClicked(videos.videos[index]) }
            }
            is MilestoneViewModel -> module.milestoneData().show { data ->
                section(
                    getString(R.string.home_milestone, data.visitCount),
                    *listOfNotNull(data.next?.let { getString(R.string.home_next_milestone, it) }).toTypedArray(),
                )
            }
        }
    }

    /** A section that shows the module's value once it is there, in the module's place. */
    private fun <T> LiveData<T>.show(build: (T) -> View) {
        // The slot is added when show is called, which fixes its place among the modules. It stays
        // empty until the first value arrives.
        val slot = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        modules.addView(slot)
        // Every emission throws away the previous content and builds it again from the new value,
        // so a section never shows stale lines.
        observe(viewLifecycleOwner) { value ->
            slot.removeAllViews()
            slot.addView(build(value))
        }
    }

    /** A title and its lines; a tap on line i (the title counts for none) calls [onClick] with i. */
    private fun section(title: String, vararg lines: String, onClick: ((Int) -> Unit)? = null): View =
        LinearLayout(requireContext()).apply {
            // In this section layout, index 0 is the first line after the title.
            orientation = LinearLayout.VERTICAL
            setPadding(PADDING, PADDING, PADDING, PADDING)
            addView(TextView(context).apply {
                text = title
                setTextAppearance(android.R.style.TextAppearance_Medium)
            })
            lines.forEachIndexed { index, line ->
                addView(TextView(context).apply {
                    text = line
                    // Lines get a click listener only when onClick is given, and the title never
                    // gets one.
                    if (onClick != null) setOnClickListener { onClick(index) }
                })
            }
        }

    /**
     * Called when the bottom bar's item of this tab is selected again.
     */
    fun onTabReselected() {
    }

    private companion object {
        /**
         * View.setPadding takes raw pixels. Sections use this value on all four sides, while the
         * location choice uses it everywhere except the bottom.
         */
        const val PADDING = 24
    }
}
