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
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.StaffRole
import com.weldaza.fma.core.domain.formatTimeRange
import com.weldaza.fma.feature.book.classes.domain.interactor.param.GetClassesMultiLocation
import com.weldaza.fma.feature.book.classes.domain.interactor.param.MultiLocationParam
import com.weldaza.fma.feature.book.classes.domain.model.GetClassesResponseStatus
import com.weldaza.fma.feature.home.presentation.HomeDirections
import java.time.LocalDate
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The book tab's page for a reservation tab (see [app.tabs.TabPagerAdapter]), in its plainest
 * form: the classes of the tab's programs at the selected locations for the coming week, by day,
 * narrowed by the staff filter ([BookFilterViewModel]), with the messages of locations that
 * failed. A class opens its details.
 */
class BookClassesFragment : Fragment() {

    private val getClasses: GetClassesMultiLocation by inject()
    private val filterViewModel: BookFilterViewModel by viewModel()
    private lateinit var list: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(inflater.context).apply { addView(list) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val programIds = arguments?.getString("ScheduleMainAbstract.ARG_PROGRAM_IDS").orEmpty()
            .split(',').mapNotNull { it.trim().toIntOrNull() }
        val today = LocalDate.now()
        viewLifecycleOwner.lifecycleScope.launch {
            val result = runCatching {
                getClasses(MultiLocationParam(programIds, today.toString(), today.plusDays(6).toString(), true))
            }.getOrElse { GetClassesResponseStatus.Error(it.message) }
            when (result) {
                is GetClassesResponseStatus.Success -> showClasses(result.classes)
                is GetClassesResponseStatus.Partial -> {
                    result.messages.forEach { addText(it) }
                    showClasses(result.classes)
                }
                is GetClassesResponseStatus.Error -> addText(result.message.orEmpty())
            }
        }
    }

    private fun showClasses(classes: List<ClassEntity>) {
        val byDay = classes.groupBy { it.startDate.toLocalDate() }
        filterViewModel.filterClasses(classListToFilter = byDay).forEach { (day, dayClasses) ->
            addText(day.toString())
            dayClasses.orEmpty().forEach { classEntity ->
                val staff = when (val instructor = classEntity.instructor) {
                    is StaffRole.Named -> instructor.staff.name
                    is StaffRole.Substitute -> instructor.staff.name
                    else -> ""
                }
                addText(listOf(classEntity.formatTimeRange(), classEntity.name, staff).joinToString("  ")).setOnClickListener {
                    findNavController().navigate(
                        HomeDirections.actionToClassDetails(classEntity.id, classEntity.location.siteId.toInt(), null)
                    )
                }
            }
        }
    }

    private fun addText(text: String): TextView =
        TextView(requireContext()).apply { this.text = text }.also { list.addView(it) }
}
