/*
 * Checks, with the stub backend rule in place, that the blocked-review interactor resolved from
 * Koin returns the ids reported at the location of the gym saved just before.
 */
package com.weldaza.fma.core.domain.interactor

import com.weldaza.fma.StubBackend
import com.weldaza.fma.feature.location.domain.interactor.SaveGymId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetBlockedReviewIdsTest {
    @get:Rule
    val backend = StubBackend()

    @Test
    fun `the reviews reported at the selected gym's location are blocked`() {
        val koin = GlobalContext.get()
        val blocked = runBlocking {
            // The gym must be saved first, because the blocked ids are read for the selected gym's
            // location.
            koin.get<SaveGymId>()(2L)
            koin.get<GetBlockedReviewIds>()(Unit)
        }
        assertEquals(listOf(802L), blocked)
    }
}
