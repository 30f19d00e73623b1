package display

/** How the class detail screen's content is displayed. */
sealed class DisplayState
