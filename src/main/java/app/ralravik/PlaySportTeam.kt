/*
 * Resolves how to play a sport team channel, mirroring the event flow with team wording and a
 * different source label. A blank id, a server message, a missing template and a failed lookup
 * each end in a different user-visible state. Only a non-blank template reaches onStream. The
 * error and off-air texts name the team channel rather than the event.
 */
package app.ralravik

import android.util.Log
import app.player.ui.SportEventMessageDialogState
import com.drareza.network.ApiException
import app.navigation2.PlayerUrlBuilder
import ralravik.SportEventItem

internal suspend fun RalraVikViewModel.playSportTeamByObject(request: SportEventItem, onStream: (String) -> Unit) {
    // The trimmed id is used both for the request and for the player URL.
    val teamId = request.apiId.trim()
    if (teamId.isBlank()) {
        offAirStore.value = "Team channel is not available to play yet"
        return
    }
    contentRepository.getSportTeamPlay(teamId)
        .onSuccess { response ->
            if (response.hasUserMessage()) {
                // Server-supplied lines take priority over any play template in the same response.
                playMessageStore.value = SportEventMessageDialogState(
                    line1 = response.messageLine1.orEmpty(),
                    line2 = response.messageLine2.orEmpty(),
                    line3 = response.messageLine3.orEmpty(),
                )
            } else {
                val playId = response.playTemplate()
                if (!playId.isNullOrBlank()) {
                    // The request title is used only when the response name is blank.
                    val resolvedName = response.name.takeIf { it.isNotBlank() } ?: request.title
                    // The source label sport_team_play_api is what tells this stream apart from
                    // event plays.
                    onStream(
                        PlayerUrlBuilder.playerUrl(
                            "live",
                            teamId,
                            resolvedName,
                            playId,
                            response.isLive,
                            "sport_team_play_api",
                            null,
                            response.ext ?: "m3u8",
                        ),
                    )
                } else {
                    offAirStore.value = "No stream available for this team channel"
                }
            }
        }
        .onFailure { throwable ->
            Log.e("RalraVikViewModel", "Sport team play lookup failed for id_team=$teamId", throwable)
            // A 404 means the channel exists but is not yet playable, so it gets a softer message
            // than other errors.
            val message = when (throwable) {
                is ApiException -> if (throwable.statusCode == 404) "Team channel not available to play yet" else throwable.message
                else -> throwable.message
            } ?: "Could not start this team channel"
            offAirStore.value = message
        }
}
