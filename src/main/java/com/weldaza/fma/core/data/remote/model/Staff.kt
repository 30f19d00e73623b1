package com.weldaza.fma.core.data.remote.model

import com.google.gson.annotations.SerializedName

/** The staff member who teaches a [Visit], or one of its assistants. */
data class Staff(
    @SerializedName("Id", alternate = ["id"]) val id: Long? = null,
    @SerializedName("Name", alternate = ["name"]) val name: String? = null,
    @SerializedName("FirstName", alternate = ["firstName"]) val firstName: String? = null,
    @SerializedName("LastName", alternate = ["lastName"]) val lastName: String? = null,
    @SerializedName("ImageUrl", alternate = ["imageUrl"]) val imageUrl: String? = null
)
