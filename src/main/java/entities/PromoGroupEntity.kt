package entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A promo group a gym shows, in the gym's order.
 */
@Entity(tableName = "wap_promo_groups", primaryKeys = ["promo_group_gym_id", "promo_group_id"])
data class PromoGroupEntity(
    @ColumnInfo(name = "promo_group_id") val id: Int,
    @ColumnInfo(name = "promo_group_name") val name: String,
    @ColumnInfo(name = "promo_group_description") val description: String,
    @ColumnInfo(name = "promo_group_gym_id") val gymId: Int,
    @ColumnInfo(name = "promo_group_sort_order") val sortOrder: Int,
)
