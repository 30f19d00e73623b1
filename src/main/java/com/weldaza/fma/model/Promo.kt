package com.weldaza.fma.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A promo of a promo group as the promos service sends it: its place in the group, its title, its
 * image and the link it opens.
 */
@Parcelize
@Serializable
data class Promo(
    val number: Int,
    val title: String,
    val url: String,
    val link: String? = null,
) : Parcelable
