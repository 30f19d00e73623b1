package progress

import androidx.compose.ui.graphics.Color
import com.galrelor.progresstracking.ui.state.ClientRankStatus

/** The profile's progress card: the client's name, rank badge, class counts and rank status. */
data class ClientProgress(
    val username: String,
    val badge: ProgressBadge?,
    val classCount: ClassCountSummary,
    val badgeNumber: Int,
    val rankStatus: ClientRankStatus,
)

/** A rank badge: its image and colors. */
data class ProgressBadge(val containerColor: Color?, val imageUrl: String?, val backgroundColor: Color?)

/** Classes attended out of the total, with their label and accent color. */
data class ClassCountSummary(val attendedClasses: Int, val totalClasses: Int, val label: String, val accentColor: Color)
