package com.weldaza.fma.feature.profile.domain

/** The client's progress at a site: the program they are ranked in, their rank and class counts. */
data class ClientProfile(
    val programInfo: ProgramInfo? = null,
    val rankInfo: RankInfo? = null,
    val rankStatus: String? = null,
    val attendedCount: Int? = null,
    val totalCount: Int? = null,
)

/** The program a client's progress is tracked in, by name. */
data class ProgramInfo(val name: String?)
