package com.weldaza.fma.feature.profile.presentation

import java.util.Date

/** The profile's purchase summary. */
sealed class ProfileSummaryState {
    /** How many purchases, the last one's date and their total in dollars. */
    data class Summary(val count: Int, val lastPurchaseDate: Date?, val totalDollars: Double) : ProfileSummaryState()
}
