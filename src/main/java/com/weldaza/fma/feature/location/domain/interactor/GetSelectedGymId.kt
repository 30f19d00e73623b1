package com.weldaza.fma.feature.location.domain.interactor

import H0.GymIdStorage
import kotlinx.coroutines.flow.Flow

/**
 * The selected gym id: once ([get], [currentId]) or as it changes ([invoke]).
 */
class GetSelectedGymId(private val gymIdStorage: GymIdStorage) {
    fun get(): Long = gymIdStorage.read()

    fun currentId(): Long = get()

    operator fun invoke(): Flow<Long> = gymIdStorage.observe()
}
