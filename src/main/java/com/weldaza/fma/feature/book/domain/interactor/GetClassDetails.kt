/*
 * Loads one class through ClassRepository, passing the signed-in user's id when there is one. The
 * flow form takes the site id directly. suspendExecute first maps a location id to its site
 * through the owner's location list.
 */
package com.weldaza.fma.feature.book.domain.interactor

import app.api.contracts.SettingsRepository
import classdetails.ClassDetailsParams
import classdetails.Params
import com.weldaza.fma.core.data.cache.exception.DataNotFoundException
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import owner.GetOwnerId
import paging.PageRequest
import repository.ClassRepository

/**
 * One class instance with the signed-in user's booking state (none when signed out), by its site,
 * or by its location (the site of the owner's location with that id).
 */
class GetClassDetails(
    private val classRepository: ClassRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val settingsRepository: SettingsRepository,
    private val getOwnerId: GetOwnerId,
) : FlowUseCase<ClassDetailsParams, ClassEntity> {

    suspend fun suspendExecute(params: Params): ClassEntity {
        // The first location with a matching id is used. If none matches, DataNotFoundException is
        // thrown before any class is fetched.
        val location = settingsRepository.getLocationListSuspend(PageRequest(getOwnerId()))
            .firstOrNull { it.locationId == params.locationId }
            ?: throw DataNotFoundException("No location ${params.locationId} for class ${params.classId}")
        return fetch(location.siteId, params.classId)
    }

    /**
     * A cold flow: each collection fetches again and emits exactly one class, or fails with the
     * repository's error.
     */
    override fun invoke(input: ClassDetailsParams): Flow<ClassEntity> = flow {
        emit(fetch(input.siteId, input.classId))
    }

    private suspend fun fetch(siteId: Long, classId: Long): ClassEntity =
        classRepository.fetchClass(siteId.toString(), classId, getSelectedIdentityUserId()?.value)
}
