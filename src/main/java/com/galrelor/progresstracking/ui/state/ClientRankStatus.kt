package com.galrelor.progresstracking.ui.state

/** A client's rank status as the progress service names it. */
data class ClientRankStatus(val value: String) {
    companion object {
        fun fromString(value: String) = ClientRankStatus(value)
    }
}
