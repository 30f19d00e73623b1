package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.Avatar
import com.weldaza.fma.core.compose.AvatarParams

class StaffIcon(private val fragment: ClassDetailFragment) {
    @Composable
    operator fun invoke() {
        // The name stays null until the staff section has the instructor's name.
        Avatar(
            params = AvatarParams.Person(
                name = fragment.getClassDetailViewModelOf().classStaffViewModel.name
                    .value
            )
        )
    }
}
