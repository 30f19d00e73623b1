/*
 * Describes one visit record read from a remote JSON response through Gson annotations. Each
 * property accepts its key in either PascalCase or camelCase through the alternate names. Date,
 * start time, end time and program type stay raw strings, with no parsing here.
 */
package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor that Gson can
 * use. Any key absent from the JSON then stays null rather than failing.
 */
data class Visit(
    @SerializedName("AppointmentDetails", alternate = ["appointmentDetails"]) val appointmentDetails: AppointmentDetails? = null,
    @SerializedName("Assistants", alternate = ["assistants"]) val assistants: List<Staff>? = null,
    @SerializedName("ClassVisitDetails", alternate = ["classVisitDetails"]) val classVisitDetails: ClassVisitDetails? = null,
    @SerializedName("Date", alternate = ["date"]) val dateValue: String? = null,
    @SerializedName("Description", alternate = ["description"]) val description: String? = null,
    @SerializedName("EndTime", alternate = ["endTime"]) val endTimeValue: String? = null,
    @SerializedName("Location", alternate = ["location"]) val location: Location? = null,
    @SerializedName("MaskStaff", alternate = ["maskStaff"]) val maskStaff: Boolean? = null,
    @SerializedName("Name", alternate = ["name"]) val name: String? = null,
    @SerializedName("ProgramType", alternate = ["programType"]) val programTypeValue: String? = null,
    @SerializedName("SeriesUsed", alternate = ["seriesUsed"]) val seriesUsed: String? = null,
    @SerializedName("SiteVisitId", alternate = ["siteVisitId"]) val siteVisitId: Long? = null,
    @SerializedName("Staff", alternate = ["staff"]) val staff: Staff? = null,
    @SerializedName("StartTime", alternate = ["startTime"]) val startTimeValue: String? = null,
    @SerializedName("UserId", alternate = ["userId"]) val userId: Long? = null,
    @SerializedName("GuestData", alternate = ["guestData"]) val guestData: GuestData? = null
)
