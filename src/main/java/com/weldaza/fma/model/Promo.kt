package com.weldaza.fma.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * A promo of a promo group as the promos service sends it: its place in the group, its title, its
 * image and the link it opens; read from the cache, also its cached id and promo code.
 */
@Parcelize
@Serializable
data class Promo(
    val number: Int = 0,
    val title: String,
    val url: String,
    val link: String? = null,
    val id: String? = null,
    val code: String? = null,
) : Parcelable
