package com.weldaza.fma.feature.profile.presentation

/** The empty schedule's button: explore the classes (labelled [label]), or none. */
sealed class ExploreActionState {
    data class NavigateToSchedule(val label: String) : ExploreActionState()
    object NoAction : ExploreActionState()
}
