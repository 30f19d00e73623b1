package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/** The guests booked with a [Visit]; guestOnlyBooking when the client only booked for guests. */
data class GuestData(
    @SerializedName("GuestOnlyBooking", alternate = ["guestOnlyBooking"]) val guestOnlyBooking: Boolean? = null,
    @SerializedName("Guests", alternate = ["guests"]) val guests: List<Guest>? = null
) {
    data class Guest(
        @SerializedName("Name", alternate = ["name"]) val name: String? = null,
        @SerializedName("ReservedSpot", alternate = ["reservedSpot"]) val reservedSpot: String? = null
    )
}
