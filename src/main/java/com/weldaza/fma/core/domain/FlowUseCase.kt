package com.weldaza.fma.core.domain

import kotlinx.coroutines.flow.Flow

/**
 * App logic whose result is a stream: each collect runs it again.
 */
interface FlowUseCase<in I, out O> {
    operator fun invoke(input: I): Flow<O>
}
