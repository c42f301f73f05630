/*
 * Serves as two callbacks, chosen by callbackType: 0 builds the disposal for the screen's
 * DisposableEffect, and any other value handles the favorite action on a channel. While
 * favoriteState holds "MY_CHANNELS", the favorite path only removes. Either way it reports the
 * outcome with a short toast.
 */
package app.livetv

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.drareza.data.model.LiveChannel
import com.drareza.player.PlaySessionMintStore

class ChannelFavoriteToggle(
    private val viewModel: LiveTvViewModel,
    private val context: Context,
    private val favoriteState: MutableState<String?>,
    private val callbackType: Int
) : Function1<Any?, Any?> {
    override fun invoke(param: Any?): Any? {
        when (callbackType) {
            0 -> {
                // This is only a type check, and the scope itself is not used. A param of any
                // other type throws ClassCastException.
                param as DisposableEffectScope
                // Leaving the Live TV screen (CleanupTask kind 3, whose view-model part is another
                // version's): the category state is reset and the play sessions are dropped.
                return object : DisposableEffectResult {
                    override fun dispose() {
                        favoriteState.value = null
                        PlaySessionMintStore.clear()
                    }
                }
            }

            else -> {
                val liveChannel = param as LiveChannel
                val isMyChannels = favoriteState.value == "MY_CHANNELS"
                // Here the channel is taken out of each list it is found in. The toast below is
                // shown whether or not either removal happened.
                if (isMyChannels) {
                    if (viewModel.isFavorite(liveChannel.streamId)) {
                        viewModel.onChannelClicked(liveChannel)
                    }
                    if (viewModel.isInWatchHistory(liveChannel.streamId)) {
                        viewModel.removeFromWatchHistory(liveChannel)
                    }
                    Toast.makeText(
                        context,
                        "Removed from My Channels",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    viewModel.onChannelClicked(liveChannel)
                    // The text reads isFavorite after onChannelClicked has run, so it reports the
                    // state that call left behind.
                    Toast.makeText(
                        context,
                        if (viewModel.isFavorite(liveChannel.streamId)) "Added to My TV" else "Removed from My TV",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return Unit
            }
        }
    }
}
