/*
 * Exercises the Room database in memory: subscriber tabs are replaced and read per site in a
 * requested column order, and payment methods stored for one site are read back together with the
 * site 0 rows. Each test instance builds its own database and closes it after the test.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.core.data.remote.model.SubscriberTab
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FmaDatabaseTest {
    /**
     * Main-thread queries are allowed so the DAO calls can run straight inside runBlocking on the
     * test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun `tabs come back per site in the requested order and site 0 payment methods count for every site`() = runBlocking {
        val tabs = db.subscriberTabDao()
        tabs.replaceForSite(7, listOf(SubscriberTab(1, "Classes", 2, groupIds = listOf(3, 4)), SubscriberTab(2, "Book", 1)))
        tabs.replaceForSite(8, listOf(SubscriberTab(1, "Other", 0)))
        // Only site 7's two tabs come back, in the order the "sort_order" pair asks for, and a tab
        // built without groupIds reads back as null rather than an empty list.
        val read = tabs.observeOrdered(7, listOf("sort_order" to false)).first()
        assertEquals(listOf(1 to listOf(3, 4), 2 to null), read.map { it.tabId to it.groupIds })
        // A refreshed list replaces the site's tabs.
        tabs.replaceForSite(7, listOf(SubscriberTab(2, "Schedule", 1)))
        assertEquals(listOf("Schedule"), tabs.observeOrdered(7, emptyList()).first().map { it.name })

        val payments = db.paymentMethodDao()
        fun card(site: Int) = PaymentMethodEntity(0, "card", "CreditCard", "1", "visa", "2030-01", "", "", "1", "", site)
        payments.storePaymentMethods(5, listOf(card(5), card(0)))
        payments.insert(card(6))
        // Site 6's card is left out while the site 0 card is included, after site 5's own.
        assertEquals(listOf(5, 0), payments.fetchPaymentMethods(5, listOf("site_id" to false)).map { it.siteId })
        payments.deletePaymentMethodsForSite(6)
        // Once site 6's methods are deleted, the site 0 card is no longer among site 5's methods.
        assertEquals(listOf(5), payments.fetchPaymentMethods(5, emptyList()).map { it.siteId })
    }
}
