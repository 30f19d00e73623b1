package com.weldaza.fma.feature.profile.domain

/** The client's rank in a program: its badge name, position and colors. */
data class RankInfo(
    val name: String? = null,
    val position: Int? = null,
    val primaryColor: RankColor? = null,
    val secondaryColor: RankColor? = null,
)

/** A rank badge color as a hex string ("#RRGGBB"). */
data class RankColor(val hex: String)
