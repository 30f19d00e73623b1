package com.weldaza.fma.feature.location.domain.interactor

import com.weldaza.fma.core.domain.Transformer
import H0.GymIdStorage

/**
 * Stores the given gym id, or -1 when no id is given.
 */
class SaveGymId(
    private val gymIdStorage: GymIdStorage
) : Transformer<Long?, Unit> {

    override fun invoke(param: Long?) {
        // A null id is saved as -1, so -1 stands for no selection in storage.
        gymIdStorage.save(param ?: -1L)
    }
}
