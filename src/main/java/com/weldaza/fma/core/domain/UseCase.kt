package com.weldaza.fma.core.domain

/**
 * One step of app logic, run once per call.
 */
interface UseCase<in I, out O> {
    suspend operator fun invoke(input: I): O
}
