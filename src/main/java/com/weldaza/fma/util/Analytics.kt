package com.weldaza.fma.util

import logging.Logger

/** The app's event log for named events with string parameters (written to the app log). */
class Analytics private constructor() {

    fun logEvent(name: String, params: Map<String, String>) {
        Logger.tag("Analytics").info("$name $params")
    }

    companion object {
        private val instance = Analytics()

        fun getInstance(): Analytics = instance
    }
}
