package com.weldaza.fma.core.feature.analytics.launchdarkly

/** The events the experiments are measured by. */
enum class EventsToSendForExperiments(val eventName: String) {
    CLASS_BOOKED_SUCCESS("class_booked_success"),
    CLASS_WAITLISTED_SUCCESS("class_waitlisted_success"),
}
