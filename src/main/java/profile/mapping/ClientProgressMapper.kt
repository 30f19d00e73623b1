/*
 * Builds the progress UI state for a client profile: a class count summary whose label and accent
 * color come from app resources, an optional rank badge built from rank info, and a rank status
 * parsed from text. Missing counts and badge position become 0, and a missing program name or rank
 * status becomes empty text. The Context is needed only to resolve those resources.
 */
package profile.mapping

import com.weldaza.fma.R
import progress.ClassCountSummary
import progress.ClientProgress
import progress.ProgressBadge
import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import com.weldaza.fma.feature.profile.domain.ClientProfile
import com.weldaza.fma.feature.profile.domain.RankInfo
import com.galrelor.progresstracking.ui.state.ClientRankStatus

/**
 * Extension function to convert ClientProfile to ClientProgress UI state
 */
fun ClientProfile.toClientProgress(context: Context): ClientProgress {

    fun ClientProfile.buildClassCountSummary(context: Context) = ClassCountSummary(
        attendedClasses = attendedCount ?: 0,
        totalClasses = totalCount ?: 0,
        // class count label string resource
        label = context.getString(R.string.progress_class_count_label),
        // accent color resource
        accentColor = Color(ContextCompat.getColor(context, R.color.progress_accent_color))
    )

    // Each color is optional and parsed from hex text by toColorInt, which throws
    // IllegalArgumentException on text it can't parse.
    fun RankInfo.buildRankBadge() =
        ProgressBadge(
            containerColor = primaryColor?.let { Color(it.hex.toColorInt()) },
            imageUrl = name,
            backgroundColor = secondaryColor?.let { Color(it.hex.toColorInt()) },
        )

    // With no rank info, badge is null and badgeNumber is 0.
    return ClientProgress(
        username = programInfo?.name ?: "",
        badge = rankInfo?.buildRankBadge(),
        classCount = buildClassCountSummary(context),
        badgeNumber = rankInfo?.position ?: 0,
        rankStatus = ClientRankStatus.fromString(rankStatus ?: "")
    )
}
