/*
 * Checks that the subscriber tab repository, read cache-first, returns the tabs stored in Room for
 * a site. They come back as domain tabs in sort order. The service points at port 9 on the
 * loopback address, where the test runs no server, so the result must come from the cache.
 */
package com.weldaza.fma.core.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.api.contracts.FetchOptions
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import com.weldaza.fma.core.data.remote.service.SubscriberTabsService
import com.weldaza.fma.core.domain.DomainSubscriberTab
import io.ktor.client.HttpClient
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import query.TabQuery

/** Cache paths only; the network paths wait for the stub server. */
@RunWith(RobolectricTestRunner::class)
class SubscriberTabRepositoryImplTest {
    @Test
    fun `cached tabs come back as domain tabs in sort order without the network`() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
            .allowMainThreadQueries().build()
        val service = SubscriberTabsService(HttpClient(), "http://127.0.0.1:9")
        val repository = SubscriberTabRepositoryImpl(service, db.subscriberTabDao())
        // Tabs are stored out of sort order, so the result shows the sorting happens on read.
        db.subscriberTabDao().replaceForSite(
            3,
            listOf(SubscriberTab(9, "Info", 2, tabData = "https://x"), SubscriberTab(4, "Classes", 1, isReservation = true, groupIds = listOf(11))),
        )

        // first() takes the flow's first emission, which here is the cached list.
        val tabs = repository.getSubscriberTabs(TabQuery(3, false, true), FetchOptions.CacheFirst).first()
        assertEquals(
            listOf(
                DomainSubscriberTab.ReservationTab(4, "Classes", 1, listOf(11)),
                DomainSubscriberTab.ContentTab(9, "Info", 2, "https://x"),
            ),
            tabs,
        )
        // Closed inside the test because there is no teardown for this database.
        db.close()
    }
}
