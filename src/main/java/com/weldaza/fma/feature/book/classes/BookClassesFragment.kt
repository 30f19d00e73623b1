/*
 * Builds its views in code: a scroll view around list, which holds the staff filter label, then
 * classList, then any location messages. Staff load once into the filter's view model. Classes
 * reload on every emission of the saved locations, and the result is grouped into byDay. The staff
 * picker refilters the cached byDay without a new request. Only classList is cleared on each
 * redraw, so the label and messages stay in list.
 */
package com.weldaza.fma.feature.book.classes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.api.contracts.LocationCache
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.formatTimeRange
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesMultiLocation
import com.weldaza.fma.feature.book.classes.domain.interactor.param.MultiLocationParam
import com.weldaza.fma.feature.book.classes.domain.model.GetClassesResponseStatus
import com.weldaza.fma.feature.home.presentation.HomeDirections
import com.weldaza.fma.feature.location.util.showStaffFilterPicker
import com.weldaza.fma.feature.staff.domain.interactor.GetAllStaff
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import staffresult.StaffResult

/**
 * The book tab's page for a reservation tab (see [app.tabs.TabPagerAdapter]), in its plainest
 * form: the classes of the tab's programs at the selected locations for the coming week, by day,
 * narrowed by the staff filter ([BookFilterViewModel], the site's staff from [GetAllStaff], picked in
 * [showStaffFilterPicker]), with the messages of locations that failed, again whenever the
 * locations to book at are saved ([LocationCache]). A class opens its details.
 */
class BookClassesFragment : Fragment() {

    private val getClasses: GetClassesMultiLocation by inject()
    private val getAllStaff: GetAllStaff by inject()
    private val locationCache: LocationCache by inject()
    /**
     * Created through Koin for this fragment, unlike the activity-scoped model on the appointment
     * page.
     */
    private val filterViewModel: BookFilterViewModel by viewModel()
    private lateinit var list: LinearLayout
    /**
     * Holds only the day headings and class rows, and showClasses empties it on every redraw.
     */
    private lateinit var classList: LinearLayout
    /**
     * Holds the latest classes grouped by start date. It is empty until the first load, so picking
     * staff before then shows nothing.
     */
    private var byDay = emptyMap<LocalDate, List<ClassEntity>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        classList = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // Only list goes into the scroll view; classList is added to it later, after the filter
        // label, so the label stays on top.
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The program ids arrive as one comma-separated argument, and pieces that are not integers
        // are dropped. For example, "12, x,7" gives [12, 7].
        val programIds = arguments?.getString("ScheduleMainAbstract.ARG_PROGRAM_IDS").orEmpty()
            .split(',').mapNotNull { it.trim().toIntOrNull() }
        // Today is fixed when the view is created, so every reload asks for the same seven days,
        // today through today plus six.
        val today = LocalDate.now()
        addText(getString(R.string.filter_staff_title)).setOnClickListener {
            showStaffFilterPicker(filterViewModel) { staff ->
                filterViewModel.selectedItems = staff
                // The picked staff are stored first and then applied to the cached byDay.
                showClasses(filterViewModel.filterClasses(staff, byDay))
            }
        }
        list.addView(classList)
        // The staff load runs once. A thrown error or a non-success result leaves staffList as it
        // was.
        viewLifecycleOwner.lifecycleScope.launch {
            (runCatching { getAllStaff(null) }.getOrNull() as? StaffResult.Success)?.let { filterViewModel.staffList = it.staff }
        }
        // The classes load again whenever the locations to book at are saved (the selector's Done).
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emission reruns the request, and the emitted value itself is not read.
            locationCache.observeLocations().collect {
                val result = runCatching {
                    getClasses(MultiLocationParam(programIds, today.toString(), today.plusDays(6).toString(), true))
                }.getOrElse { GetClassesResponseStatus.Error(it.message) }
                // On Error, only the message is added, and classList keeps the rows it already
                // had.
                when (result) {
                    is GetClassesResponseStatus.Success -> loadClasses(result.classes)
                    is GetClassesResponseStatus.Partial -> {
                        // The messages of locations that failed are appended to list below
                        // classList, and later loads do not remove them.
                        result.messages.forEach { addText(it) }
                        loadClasses(result.classes)
                    }
                    is GetClassesResponseStatus.Error -> addText(result.message.orEmpty())
                }
            }
        }
    }

    private fun loadClasses(classes: List<ClassEntity>) {
        // groupBy keeps days in order of first appearance, and a day with no classes gets no
        // entry.
        byDay = classes.groupBy { it.startDate.toLocalDate() }
        // Only the map is passed, so filterClasses' staff parameter keeps its default.
        showClasses(filterViewModel.filterClasses(classListToFilter = byDay))
    }

    private fun showClasses(filtered: Map<LocalDate, List<ClassEntity>?>) {
        classList.removeAllViews()
        // Each day heading is the date's ISO form, yyyy-MM-dd.
        filtered.forEach { (day, dayClasses) ->
            addText(day.toString(), classList)
            // A null list for a day is shown as no classes.
            dayClasses.orEmpty().forEach { classEntity ->
                val staff = when (val instructor = classEntity.instructor) {
                    is StaffRole.Named -> instructor.staff.name
                    is StaffRole.Substitute -> instructor.staff.name
                    else -> ""
                }
                // A row is the time range, the name and the instructor's name joined by two
                // spaces, and an instructor that is neither Named nor Substitute gives an empty
                // name.
                addText(listOf(classEntity.formatTimeRange(), classEntity.name, staff).joinToString("  "), classList).setOnClickListener {
                    // The site id is converted with toInt, and the third argument is passed as
                    // null.
                    findNavController().navigate(
                        HomeDirections.actionToClassDetails(classEntity.id, classEntity.location.siteId.toInt(), null)
                    )
                }
            }
        }
    }

    /**
     * The parent defaults to list and the view is returned, so callers can attach click listeners
     * to it.
     */
    private fun addText(text: String, parent: LinearLayout = list): TextView =
        TextView(requireContext()).apply { this.text = text }.also { parent.addView(it) }
}
