/*
 * Draws the staff filter sheet as a list of check rows over fullStaffList. The working selection
 * lives only in this composable until Apply or Clear hands a result to the caller. Neither button
 * calls onClose, so the caller decides whether the sheet closes after a result.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.StaffEntity

/**
 * The staff filter sheet: every staff member of [staffFilter] with a check box (the selected ones
 * checked); Apply hands the checked staff to [onChangeFilterResult], Clear hands none.
 */
@Composable
fun FilterView(
    staffFilter: StaffFilterData,
    onClose: () -> Unit,
    onChangeFilterResult: (List<StaffEntity>) -> Unit,
) {
    // The state is remembered without a key, so selectedStaff is read only on first composition. A
    // later staffFilter with a different selection is not picked up while the sheet stays
    // composed.
    val checked = remember { mutableStateOf(staffFilter.selectedStaff) }
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.filter_staff_title), modifier = Modifier.weight(1f))
            TextButton(onClick = onClose) { Text(stringResource(R.string.filter_close)) }
        }
        // The whole row is toggleable: turning it on adds that staff member to the working
        // selection, and turning it off removes them.
        staffFilter.fullStaffList.forEach { staff ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(value = staff in checked.value) { on ->
                        checked.value = if (on) checked.value + staff else checked.value - staff
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null, so the check box only shows the state and taps go to
                // the row's toggle.
                Checkbox(checked = staff in checked.value, onCheckedChange = null)
                Text(staff.name)
            }
        }
        Row {
            // Clear hands an empty list without resetting the local checks.
            TextButton(onClick = { onChangeFilterResult(emptyList()) }) { Text(stringResource(R.string.filter_clear)) }
            // Filtering fullStaffList keeps the full list's order and drops checked entries that
            // are not in it. For example, a full list of A, B, C with C and A checked yields A, C.
            TextButton(onClick = { onChangeFilterResult(staffFilter.fullStaffList.filter { it in checked.value }) }) {
                Text(stringResource(R.string.filter_apply))
            }
        }
    }
}
