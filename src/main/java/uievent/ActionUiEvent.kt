package uievent

/** A one-time event the class detail screen's cart status raises. */
sealed class ActionUiEvent
