package app.cache.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Resume playback position for adult content. */
@Entity(tableName = "adult_continue")
data class AdultContinueEntity(
    @PrimaryKey val id: String,
    val name: String,
    val imageUrl: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAtMs: Long
)
