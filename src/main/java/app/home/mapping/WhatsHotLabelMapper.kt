/*
 * Resolves a WhatsHotLabel to display text. The five built-in kinds read a localized string
 * resource through the given Context, and Custom returns its own title unchanged.
 */
package app.home.mapping

import android.content.Context
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.model.WhatsHotLabel

/**
 * The when has no else branch, so adding a WhatsHotLabel subtype requires a new branch here before
 * this compiles.
 */
fun WhatsHotLabel.toLabel(context: Context): String {
    return when (this) {
        is WhatsHotLabel.Updates -> context.getString(R.string.whats_hot_updates_label)
        is WhatsHotLabel.Promotions -> context.getString(R.string.whats_hot_promotions_label)
        is WhatsHotLabel.News -> context.getString(R.string.whats_hot_news_label)
        is WhatsHotLabel.Stories -> context.getString(R.string.whats_hot_stories_label)
        is WhatsHotLabel.WorkoutOfTheDay -> context.getString(R.string.whats_hot_workout_of_the_day_label)
        is WhatsHotLabel.Custom -> title
    }
}
