/*
 * Packs several one-argument callbacks into one class: kind selects the behaviour and thresholdMs
 * is the cut-off each compares against. Kinds 0 and 1 test whether a map entry's numeric value is
 * at or below the cut-off. Kind 2 loads off_air_audio_seen rows expiring after the cut-off, and
 * kinds 3 and 4 delete rows expiring at or before it. Higher kinds compare a stop epoch with the
 * cut-off. The argument type must match the kind, or the cast throws.
 */
package app.playback

import app.cache.room.OffAirAudioSeenEntity
import app.db.Connection
import app.home.LastWatchedItem
import app.input.CloseUtil
import com.drareza.data.model.LiveChannel
import com.drareza.network.GetRetryPolicy

internal class SeenEntryFilter(
    val thresholdMs: Long,
    val kind: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // Equality counts as at or below, so a value of 5000 with a threshold of 5000 yields
            // true.
            0 -> {
                ((value as Map.Entry<*, *>).value as Number).toLong() <= thresholdMs
            }
            1 -> {
                val entry = value as Map.Entry<*, *>
                (entry.value as Number).toLong() <= thresholdMs
            }
            2 -> {
                val connection = value as Connection
                val statement = connection.prepare("SELECT * FROM off_air_audio_seen WHERE expires_at_ms > ?")
                // The statement is closed in finally, so it is released even if binding or reading
                // throws.
                try {
                    statement.bindLong(1, thresholdMs)
                    val playUrlIndex = CloseUtil.getColumnIndexOrThrow(statement, "play_url")
                    val expiresAtIndex = CloseUtil.getColumnIndexOrThrow(statement, "expires_at_ms")
                    val rows = ArrayList<OffAirAudioSeenEntity>()
                    // Column indexes are resolved once before the loop; step() moves one row at a
                    // time and returns false when the rows are exhausted.
                    while (statement.step()) {
                        rows.add(
                            OffAirAudioSeenEntity(
                                playUrl = statement.getText(playUrlIndex),
                                expiresAtMs = statement.getLong(expiresAtIndex)
                            )
                        )
                    }
                    rows
                } finally {
                    statement.close()
                }
            }
            3 -> {
                val connection = value as Connection
                val statement = connection.prepare("DELETE FROM off_air_audio_seen WHERE expires_at_ms <= ?")
                try {
                    statement.bindLong(1, thresholdMs)
                    // A single step() runs the DELETE; the result is Unit because only the side
                    // effect matters.
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            4 -> {
                val connection = value as Connection
                val statement = connection.prepare("DELETE FROM stream_fault_suppress WHERE suppress_until_ms <= ?")
                try {
                    statement.bindLong(1, thresholdMs)
                    statement.step()
                } finally {
                    statement.close()
                }
                Unit
            }
            5 -> {
                val stopEpoch = value as Long
                // The result comes straight from GetRetryPolicy, with thresholdMs as the first
                // argument and the stop epoch second.
                GetRetryPolicy.isOutsideBreakerWindow(thresholdMs, stopEpoch)
            }
            6 -> {
                val item = value as LastWatchedItem
                // Returns the stop epoch only when it is strictly after thresholdMs, otherwise
                // null. For example, a stop of 900 with a threshold of 1000 gives null, and a
                // missing epoch also gives null.
                item.epgNowStopEpoch?.takeIf { it > thresholdMs }
            }
            else -> {
                val channel = value as LiveChannel
                // Same rule as kind 6, after converting the channel's epoch to Long.
                channel.epgNowStopEpoch?.toLong()?.takeIf { it > thresholdMs }
            }
        }
    }
}
