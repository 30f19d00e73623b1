package com.weldaza.fma.core.data.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.weldaza.fma.core.data.cache.entities.CheckInEntity
import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity
import com.weldaza.fma.core.data.cache.entities.LiabilityWaiverAgreementStateEntity
import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import converters.SelectedGymIdProvider

/**
 * The app's cache: one table per entity below, each read and written through its DAO.
 */
@Database(
    entities = [
        SubscriberTabEntity::class,
        GuestBookingEntity::class,
        CheckInEntity::class,
        StaffEntity::class,
        PaymentMethodEntity::class,
        LiabilityWaiverAgreementStateEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
@TypeConverters(SelectedGymIdProvider::class)
abstract class FmaDatabase : RoomDatabase() {
    abstract fun subscriberTabDao(): SubscriberTabDao
    abstract fun guestBookingDao(): GuestBookingDao
    abstract fun clientAssignableIdDao(): ClientAssignableIdDao
    abstract fun staffDao(): StaffDao
    abstract fun paymentMethodDao(): PaymentMethodDao
    abstract fun liabilityWaiverAgreementStateDao(): LiabilityWaiverAgreementStateDao

    companion object {
        const val NAME = "fma-cache.db"
    }
}
