/*
 * Copies purchase history into the profile summary, with totalAmount carried over as totalDollars.
 */
package app.mapping

import com.weldaza.fma.core.domain.PurchaseHistory
import com.weldaza.fma.feature.profile.presentation.ProfileSummaryState

fun PurchaseHistory.toProfileSummary(): ProfileSummaryState.Summary {
    return ProfileSummaryState.Summary(
        count = count,
        lastPurchaseDate = lastPurchaseDate,
        totalDollars = totalAmount,
    )
}
