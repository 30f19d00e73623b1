package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/** A waitlisted class visit: the waitlist entry's id and the client's position on it. */
data class Waitlisting(
    @SerializedName("Id", alternate = ["id"]) val id: Long = 0L,
    @SerializedName("Position", alternate = ["position"]) val position: Int = 0
)
