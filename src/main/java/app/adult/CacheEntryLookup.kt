/*
 * Turns the stored playback position for an item id into a VodCardProgress, or into null when
 * there is none. Kind 0 and every other kind compute exactly the same result.
 */
package app.adult

import app.player.ui.VodCardProgress

class CacheEntryLookup(
    val repository: AdultViewModel,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Any? {
        val id = first as String
        val seconds = second as Int?
        return when (kind) {
            0 -> {
                val entry = repository.progressFor(id)
                val pos = entry?.first ?: 0L
                // A missing entry, or a position of zero or less, yields null, so no progress is
                // produced.
                if (pos <= 0L) null else {
                    // The stored duration wins when it is positive. Otherwise the second argument
                    // is read as seconds. For example, position 30000 with no stored duration and
                    // 90 seconds gives VodCardProgress(30000, 90000). With neither, the duration
                    // is 0.
                    val dur =
                        if ((entry?.second ?: 0L) > 0L) entry!!.second!! else (seconds?.takeIf { it > 0 }?.let { 1000L * it } ?: 0L)
                    VodCardProgress(
                        pos,
                        dur
                    )
                }
            }

            else -> {
                val entry = repository.progressFor(id)
                val pos = entry?.first ?: 0L
                if (pos <= 0L) null else {
                    val dur =
                        if ((entry?.second ?: 0L) > 0L) entry!!.second!! else (seconds?.takeIf { it > 0 }?.let { 1000L * it } ?: 0L)
                    VodCardProgress(
                        pos,
                        dur
                    )
                }
            }
        }
    }
}
