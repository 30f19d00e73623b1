package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/** Where a [Visit] takes place; timeZoneId is an IANA zone id such as America/New_York. */
data class Location(
    @SerializedName("Id", alternate = ["id"]) val id: Int? = null,
    @SerializedName("SiteId", alternate = ["siteId"]) val siteId: Int? = null,
    @SerializedName("Name", alternate = ["name"]) val name: String? = null,
    @SerializedName("Phone", alternate = ["phone"]) val phone: String? = null,
    @SerializedName("Address", alternate = ["address"]) val address: String? = null,
    @SerializedName("TimeZoneId", alternate = ["timeZoneId"]) val timeZoneId: String? = null,
    @SerializedName("Latitude", alternate = ["latitude"]) val latitude: Double? = null,
    @SerializedName("Longitude", alternate = ["longitude"]) val longitude: Double? = null
)
