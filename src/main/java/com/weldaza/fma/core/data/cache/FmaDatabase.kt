/*
 * Declares the Room database behind the cache: each listed entity becomes a table, and Room
 * generates the code behind every abstract DAO accessor. SettingsRepositoryImpl takes three of
 * these DAO types in its constructor. The schema is version 1 and is not exported, so changing any
 * listed entity's columns needs a higher version and a migration for existing installs.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.weldaza.fma.core.data.cache.entities.CheckInEntity
import com.weldaza.fma.core.data.cache.entities.ClubLocationEntity
import com.weldaza.fma.core.data.cache.entities.CountryEntity
import com.weldaza.fma.core.data.cache.entities.FamilyAccountEntity
import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.data.cache.entities.GuestBookingEntity
import com.weldaza.fma.core.data.cache.entities.LiabilityWaiverAgreementStateEntity
import com.weldaza.fma.core.data.cache.entities.LocationEntity
import com.weldaza.fma.core.data.cache.entities.PaymentMethodEntity
import com.weldaza.fma.core.data.cache.entities.PurchaseHistoryEntity
import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.cache.entities.GymEntity
import converters.SelectedGymIdProvider
import entities.PromoGroupEntity
import entities.SocialLinkEntity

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
        CountryEntity::class,
        PurchaseHistoryEntity::class,
        ServiceCategoryEntity::class,
        FamilyAccountEntity::class,
        ClubLocationEntity::class,
        GlobalSettingsEntity::class,
        LocationEntity::class,
        SubscriberClientProfileEntity::class,
        GymEntity::class,
        PromoGroupEntity::class,
        SocialLinkEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
/**
 * Room applies these converters to column types it cannot store directly, such as
 * SubscriberClientProfileEntity.birthDate, which LocalDateConverter stores as ISO text.
 */
@TypeConverters(SelectedGymIdProvider::class, LocalDateConverter::class)
abstract class FmaDatabase : RoomDatabase() {
    abstract fun subscriberTabDao(): SubscriberTabDao
    abstract fun guestBookingDao(): GuestBookingDao
    /**
     * Named after the client_assignable_id table, which holds CheckInEntity rows.
     */
    abstract fun clientAssignableIdDao(): ClientAssignableIdDao
    abstract fun staffDao(): StaffDao
    abstract fun paymentMethodDao(): PaymentMethodDao
    abstract fun liabilityWaiverAgreementStateDao(): LiabilityWaiverAgreementStateDao
    abstract fun countryDao(): CountryDao
    abstract fun purchaseHistoryDao(): PurchaseHistoryDao
    abstract fun serviceCategoryDao(): ServiceCategoryDao
    /**
     * Named after user_business_link, the table of FamilyAccountEntity.
     */
    abstract fun userBusinessLinkDao(): UserBusinessLinkDao
    /**
     * user_site is the table of ClubLocationEntity.
     */
    abstract fun userSiteDao(): UserSiteDao
    /**
     * wap_global_settings holds GlobalSettingsEntity rows, one per owner id.
     */
    abstract fun wapGlobalSettingsDao(): WapGlobalSettingsDao
    /**
     * wap_location is the table of LocationEntity, which SettingsRepositoryImpl lists sorted by
     * location_name.
     */
    abstract fun wapLocationDao(): WapLocationDao
    /**
     * subscriber_user_profile is the table of SubscriberClientProfileEntity.
     */
    abstract fun subscriberUserProfileDao(): SubscriberUserProfileDao
    /**
     * wap_location_info holds GymEntity rows.
     */
    abstract fun wapLocationInfoDao(): WapLocationInfoDao

    companion object {
        const val NAME = "fma-cache.db"
    }
}
