package com.weldaza.fma.feature.profile.domain.interactor

/** Drops the cached passes after a purchase, so they are fetched again. */
class PurgePasses(private val purge: suspend () -> Unit = {}) {
    suspend fun execute() = purge()
}
