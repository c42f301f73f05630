/*
 * A per-profile row holding an update epoch and one Long for each watched, favourites and reminder
 * list. withProfileId copies it under another profile.
 */
package app.playback

data class LocalProfileCacheRow(
    val profileId: String,
    val updatedEpoch: Long,
    val watchedContinueWatchingMovies: Long,
    val watchedContinueWatchingSeries: Long,
    val watchedLiveFast: Long,
    val favouritesMovies: Long,
    val favouritesSeries: Long,
    val favouritesLiveFast: Long,
    val liveEventReminders: Long,
) {
    fun withProfileId(profileId: String): LocalProfileCacheRow =
        copy(profileId = profileId)
}
