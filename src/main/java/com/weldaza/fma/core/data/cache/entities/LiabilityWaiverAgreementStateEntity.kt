package com.weldaza.fma.core.data.cache.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Whether a site's client has agreed to its liability waiver.
 */
@Entity(tableName = "liability_waiver_agreement_state", primaryKeys = ["site_id", "client_id"])
data class LiabilityWaiverAgreementStateEntity(
    @ColumnInfo(name = "site_id") val siteId: String,
    @ColumnInfo(name = "client_id") val clientId: String,
    @ColumnInfo(name = "agreed") val agreed: Boolean,
)
