package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/** The appointment part of a [Visit]; the cancel flags are false when absent. */
data class AppointmentDetails(
    @SerializedName("AppointmentTypeId", alternate = ["appointmentTypeId"]) val appointmentTypeId: Int = 0,
    @SerializedName("VisitDataId", alternate = ["visitDataId"]) val visitDataId: Long? = null,
    @SerializedName("IsEarlyCancellable", alternate = ["isEarlyCancellable"]) val isEarlyCancellable: Boolean = false,
    @SerializedName("IsLateCancellable", alternate = ["isLateCancellable"]) val isLateCancellable: Boolean = false,
    @SerializedName("IsNotCancellable", alternate = ["isNotCancellable"]) val isNotCancellable: Boolean = false,
    @SerializedName("Notes", alternate = ["notes"]) val notes: String? = null
)
