/*
 * Looks up the sport team stream by the channel's trimmed streamId, builds a player URL from its
 * play template and passes that URL to onStreamReady. Every other outcome sets a message on the
 * view model's search error state.
 */
package app.catalog2

import android.util.Log
import app.navigation2.PlayerUrlBuilder
import com.drareza.data.model.LiveChannel

internal class TeamChannelPlayer(
    private val channel: LiveChannel,
    private val viewModel: SearchViewModel,
    private val onStreamReady: (String) -> Unit
) {
    suspend fun play() {
        val teamId = channel.streamId.trim()
        // A blank streamId stops here, before any repository call.
        if (teamId.isEmpty()) {
            viewModel._searchError.value = "Team channel is not available to play yet"
            return
        }
        viewModel.contentRepository.getSportTeamPlay(teamId)
            .onSuccess { stream ->
                val url = stream.playTemplate()?.takeIf { !it.isBlank() }
                    ?.let {
                        // The stream's name is used unless it is blank, in which case the
                        // channel's name is used. The extension defaults to m3u8.
                        PlayerUrlBuilder.playerUrl(
                            "live",
                            teamId,
                            stream.name.takeIf { name -> !name.isBlank() } ?: channel.name,
                            it,
                            stream.isLive,
                            "search_sport_team_play",
                            null,
                            stream.ext ?: "m3u8"
                        )
                    }
                // url is null when playTemplate is null or blank.
                if (url != null) {
                    onStreamReady(url)
                } else {
                    viewModel._searchError.value = "No stream available for this team channel"
                }
            }
            .onFailure { exception ->
                Log.e("SearchViewModel", "Search team play failed id_team=$teamId", exception)
                // A fixed message is used when the exception carries none.
                viewModel._searchError.value = exception.message ?: "Could not start this team channel"
            }
    }
}
