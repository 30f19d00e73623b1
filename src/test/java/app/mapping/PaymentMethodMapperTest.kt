/*
 * Checks the round trip of payment methods through the cache. Wallet and gift-card splitter
 * entries are mapped to entities and stored for owner 5 in an in-memory Room database. They are
 * then read back through the repository as domain payment methods. The assert compares whole
 * lists, so order and every field must match.
 */
package app.mapping

import app.mapper.toPaymentMethodEntity
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.weldaza.fma.core.data.PaymentMethodRepositoryImpl
import com.weldaza.fma.core.data.cache.FmaDatabase
import com.weldaza.fma.core.domain.PaymentMethod
import com.weldaza.fma.core.domain.PaymentSplitter
import java.math.BigDecimal
import java.text.SimpleDateFormat
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import u0.FindPaymentMethodsParam

@RunWith(RobolectricTestRunner::class)
class PaymentMethodMapperTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), FmaDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    @Test
    fun `stored wallet and gift cards read back as a saved credit card and a gift card`() = runBlocking {
        // The expiry is a Date parsed from year-month text. The same object is used on both sides,
        // so the comparison does not depend on the time zone.
        val may2030 = SimpleDateFormat("yyyy-MM").parse("2030-05")!!
        val stored = listOf(
            PaymentSplitter.Wallet(7, "Visa", "4242", "VISA", may2030, "2"),
            PaymentSplitter.Gift("Gift", "G123", BigDecimal("25.50"), "3"),
        ).mapNotNull { it.toPaymentMethodEntity() }
        db.paymentMethodDao().storePaymentMethods(5, stored)

        // The repository wraps the same DAO, so it reads the rows just stored under owner 5.
        val read = PaymentMethodRepositoryImpl(db.paymentMethodDao()).getPaymentMethods(FindPaymentMethodsParam("u1", 5), null)

        // The field order differs between splitter and domain types. The wallet's 7 moves to
        // second place, and the gift card's number moves after its balance.
        assertEquals(
            listOf(
                PaymentMethod.SavedCreditCard("Visa", 7, "4242", "VISA", may2030, "2"),
                PaymentMethod.GiftCard("Gift", BigDecimal("25.50"), "G123", "3"),
            ),
            read,
        )
    }
}
