/*
 * One continue-watching item: id, display name, optional image, position, duration and last update
 * time. toString prints every field.
 */
package app.playback

data class ContinueWatchingEntry(
    val id: String,
    val name: String,
    val imageUrl: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAtMs: Long,
) {
    override fun toString(): String =
        "Entry(id=$id, name=$name, imageUrl=$imageUrl, positionMs=$positionMs, durationMs=$durationMs, updatedAtMs=$updatedAtMs)"
}
