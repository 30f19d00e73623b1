package entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A link a gym lists; its gym's id is stored in the "id" column the gym's links are found by.
 */
@Entity(tableName = "wap_location_info_links")
data class SocialLinkEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "link_id") val id: Long,
    @ColumnInfo(name = "id") val gymId: Int,
    @ColumnInfo(name = "label") val label: String,
    @ColumnInfo(name = "url") val url: String,
)
