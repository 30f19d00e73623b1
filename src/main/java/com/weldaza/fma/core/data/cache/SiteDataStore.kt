/*
 * Declares per-site storage for profile field requirements, a liability waiver and a list of
 * profile field values. Every method is keyed by siteId. The two single-item getters are nullable,
 * while getItems returns a list.
 */
package com.weldaza.fma.core.data.cache

import com.weldaza.fma.core.domain.LiabilityWaiverEntity
import com.weldaza.fma.core.domain.ProfileFieldRequirement
import com.weldaza.fma.core.domain.ProfileFieldValue

interface SiteDataStore {
    suspend fun getSettings(siteId: Int): ProfileFieldRequirement?
    suspend fun saveSettings(siteId: Int, item: ProfileFieldRequirement)

    suspend fun getSiteInfo(siteId: Int): LiabilityWaiverEntity?
    suspend fun saveItem(siteId: Int, item: LiabilityWaiverEntity)
    suspend fun saveItems(siteId: Int, items: List<ProfileFieldValue>)
    suspend fun getItems(siteId: Int): List<ProfileFieldValue>
}
