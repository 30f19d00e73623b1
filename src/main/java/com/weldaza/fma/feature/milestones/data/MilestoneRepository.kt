package com.weldaza.fma.feature.milestones.data

import com.weldaza.fma.core.data.remote.service.HomeService

/**
 * The owner's visit milestones (visit counts), lowest first.
 */
class MilestoneRepository(private val homeService: HomeService) {
    suspend fun getMilestones(): List<Int> = homeService.getMilestones().sorted()
}
