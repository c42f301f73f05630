/*
 * Looks up a live play resolution by channel id instead of the play template read in the event and
 * team paths. Only the resolution's live flag and the suffix of its URL feed the player URL,
 * together with the trimmed id and a display name. Lookup errors and non-cancellation exceptions
 * from onStream become off-air text.
 */
package app.ralravik

import android.util.Log
import com.drareza.network.ApiException
import app.navigation2.PlayerUrlBuilder
import ralravik.SportEventItem
import kotlin.coroutines.cancellation.CancellationException

/** Resolves the live stream of a sport TV channel and hands its player URL to [onStream]. */
internal suspend fun RalraVikViewModel.playSportTvChannelByObject(
    request: SportEventItem,
    onStream: (String) -> Unit,
) {
    val channelId = request.apiId.trim()
    if (channelId.isBlank()) {
        offAirStore.value = "Channel is not available to play yet"
        return
    }
    // A blank title falls back to the id, so title "" with id "42" gives the name "42".
    val fallbackName = request.title.ifBlank { channelId }
    // Any exception other than cancellation from the lookup or from onStream ends up as an off-air message.
    try {
        val resolution = contentRepository.getLivePlayResolution(
            streamId = channelId,
            source = "RalraVikViewModel.playSportTvChannel",
        )
        // The extension is m3u8 only when the resolved URL ends in .m3u8 in any letter case,
        // otherwise ts.
        onStream(
            PlayerUrlBuilder.playerUrl(
                "live",
                channelId,
                fallbackName,
                null,
                resolution.isLive,
                "sport_tv_channel_play",
                null,
                if (resolution.url.endsWith(".m3u8", ignoreCase = true)) "m3u8" else "ts",
            ),
        )
    } catch (cancellation: CancellationException) {
        // Rethrowing keeps coroutine cancellation intact, since the Exception catch below would
        // swallow it.
        throw cancellation
    } catch (throwable: Exception) {
        Log.e("RalraVikViewModel", "Sport TV channel play lookup failed for channelId=$channelId", throwable)
        // A null exception message yields the generic channel text.
        val message = when (throwable) {
            is ApiException -> if (throwable.statusCode == 404) "Channel not available to play yet" else throwable.message
            else -> throwable.message
        } ?: "Could not start this channel"
        offAirStore.value = message
    }
}
