package com.weldaza.fma.feature.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * One item of the bottom bar; [id] is also the id of its destination in R.navigation.bottom_navigation.
 */
class NavigationItem(
    @IdRes private val id: Int,
    @StringRes private val title: Int,
    @DrawableRes private val icon: Int,
) {
    fun id(): Int = id

    fun title(): Int = title

    fun icon(): Int = icon
}
