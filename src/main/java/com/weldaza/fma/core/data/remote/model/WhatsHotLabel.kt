package com.weldaza.fma.core.data.remote.model

/**
 * The heading a site picks for its What's Hot module; any text that is not one of the fixed
 * labels is a custom title.
 */
sealed class WhatsHotLabel {
    object Updates : WhatsHotLabel()
    object Promotions : WhatsHotLabel()
    object News : WhatsHotLabel()
    object Stories : WhatsHotLabel()
    object WorkoutOfTheDay : WhatsHotLabel()
    data class Custom(val title: String) : WhatsHotLabel()
}

fun WhatsHotLabel.toLabelString(): String = when (this) {
    WhatsHotLabel.Updates -> "updates"
    WhatsHotLabel.Promotions -> "promotions"
    WhatsHotLabel.News -> "news"
    WhatsHotLabel.Stories -> "stories"
    WhatsHotLabel.WorkoutOfTheDay -> "workout_of_the_day"
    is WhatsHotLabel.Custom -> title
}

fun String.toWhatsHotLabel(): WhatsHotLabel = when (this) {
    "updates" -> WhatsHotLabel.Updates
    "promotions" -> WhatsHotLabel.Promotions
    "news" -> WhatsHotLabel.News
    "stories" -> WhatsHotLabel.Stories
    "workout_of_the_day" -> WhatsHotLabel.WorkoutOfTheDay
    else -> WhatsHotLabel.Custom(this)
}
