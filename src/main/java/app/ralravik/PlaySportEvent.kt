/*
 * Asks the content repository how to play one sport event and routes the outcome to one of three
 * places. Server message lines become a dialog state, and a play template becomes a player URL
 * passed to onStream. Anything else becomes off-air text. Failures are logged and turned into
 * off-air text, with a 404 given its own wording.
 */
package app.ralravik

import android.util.Log
import app.player.ui.SportEventMessageDialogState
import com.drareza.network.ApiException
import app.navigation2.PlayerUrlBuilder
import ralravik.SportEventItem

internal suspend fun RalraVikViewModel.playSportEventByObject(request: SportEventItem, onStream: (String) -> Unit) {
    // Trimming lets a whitespace-only id stop here without any network call.
    val eventId = request.apiId.trim()
    if (eventId.isBlank()) {
        offAirStore.value = "Event is not available to play yet"
        return
    }
    contentRepository.getSportEventPlay(eventId)
        .onSuccess { response ->
            if (response.hasUserMessage()) {
                // Missing message lines are shown as empty strings rather than dropped.
                playMessageStore.value = SportEventMessageDialogState(
                    line1 = response.messageLine1.orEmpty(),
                    line2 = response.messageLine2.orEmpty(),
                    line3 = response.messageLine3.orEmpty(),
                )
            } else {
                // A null or blank template counts as no stream.
                val playId = response.playTemplate()
                if (!playId.isNullOrBlank()) {
                    // A blank server name falls back to the request title.
                    val resolvedName = response.name.takeIf { it.isNotBlank() } ?: request.title
                    // The extension defaults to m3u8 when the response carries none.
                    onStream(
                        PlayerUrlBuilder.playerUrl(
                            "live",
                            eventId,
                            resolvedName,
                            playId,
                            response.isLive,
                            "sport_event_play_api",
                            null,
                            response.ext ?: "m3u8",
                        ),
                    )
                } else {
                    offAirStore.value = "No stream available for this event"
                }
            }
        }
        .onFailure { throwable ->
            Log.e("RalraVikViewModel", "Sport event play lookup failed for api_id=${request.apiId}", throwable)
            // Non-404 API errors and other exceptions show their own message, and a null message
            // falls back to the generic text.
            val message = when (throwable) {
                is ApiException -> if (throwable.statusCode == 404) "Event not available to play yet" else throwable.message
                else -> throwable.message
            } ?: "Could not start this event"
            offAirStore.value = message
        }
}
