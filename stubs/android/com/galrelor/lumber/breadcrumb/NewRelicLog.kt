/*
 * Stand-in for the company's logging library (breadcrumbs sent to a crash-reporting service),
 * which is not available here: only the breadcrumb kinds the app passes to its analytics calls.
 */
package com.galrelor.lumber.breadcrumb

object NewRelicLog {
    enum class BreadcrumbType { INTERACTION, SCREEN_VIEW, FEATURE }
}
