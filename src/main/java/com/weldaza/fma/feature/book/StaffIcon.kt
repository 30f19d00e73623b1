package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import app.home.mapping.ReservationItemMapper
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarParams

class StaffIcon(private val fragment: ClassDetailFragment) {
    @Composable
    operator fun invoke() {
        // The name stays null until the instructor's staff value is present. The mapper is skipped
        // for null.
        Avatar(
            params = AvatarParams.Person(
                name = fragment.getClassDetailViewModelOf().instructorState.staff
                    .value?.let { ReservationItemMapper.getName(it) }
            )
        )
    }
}
