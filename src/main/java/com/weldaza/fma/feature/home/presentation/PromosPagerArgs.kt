/*
 * Carries a promo group's title and its promos to the pager activity inside a Bundle. toBundle
 * stores the Parcelable PromosPagerData under the key "promosPagerData" and fromBundle reads it
 * from the same key, so the two must match.
 */
package com.weldaza.fma.feature.home.presentation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.weldaza.fma.model.Promo
import kotlinx.parcelize.Parcelize

/** A promo group's name and the promos its pager pages through. */
@Parcelize
data class PromosPagerData(val title: String, val promos: List<Promo>) : Parcelable

/**
 * The arguments of [PromosPagerActivity].
 */
data class PromosPagerArgs(
    val promosPagerData: PromosPagerData,
) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putParcelable("promosPagerData", promosPagerData)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PromosPagerArgs {
            // The class loader is set first so that the Parcelable PromosPagerData class can be
            // resolved when it is read.
            bundle.setClassLoader(PromosPagerArgs::class.java.classLoader)
            // requireNotNull throws IllegalArgumentException with this message when the key is
            // absent.
            return PromosPagerArgs(
                requireNotNull(bundle.getParcelable("promosPagerData")) {
                    "Required argument \"promosPagerData\" is missing and does not have an android:defaultValue"
                }
            )
        }
    }
}
