package uistate

/** The class detail screen's details section. */
sealed class DetailsState
