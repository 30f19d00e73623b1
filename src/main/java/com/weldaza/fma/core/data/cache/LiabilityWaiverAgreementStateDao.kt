/*
 * Room DAO for liability waiver agreement state that declares no queries beyond those BaseDao
 * supplies.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Dao
import com.weldaza.fma.core.data.cache.entities.LiabilityWaiverAgreementStateEntity

@Dao
abstract class LiabilityWaiverAgreementStateDao() :
    BaseDao<LiabilityWaiverAgreementStateEntity>() {

    private val tableName = "liability_waiver_agreement_state"

    companion object
}
