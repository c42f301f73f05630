package favorites

import app.playback.ContentType

suspend fun ChannelWatchHistory.saveFavorite(
    favoriteId: String, contentType: ContentType,
    contentId: String, favoriteTitle: String, referenceId: String, favoriteUrl: String
) {
    // Arguments pass through unchanged and in order; retrying is left to commitIfStillCurrent.
    commitIfStillCurrent(favoriteId, contentType, contentId, favoriteTitle, referenceId, favoriteUrl)
}
