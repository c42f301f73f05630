/*
 * Builds the body of a Compose DisposableEffect that swaps in a preview player for one channel
 * slot. invoke first tears down any player already held in playerState. It then reserves a
 * MiniPreviewLimiter slot, takes a player from UnifiedPlayerPool, binds it to the current surface
 * texture and returns a PreviewPlayerReleaser holding the same key and states. The key written to
 * keyState, built from channel id, URL and slot index, decides whether the new player is
 * published.
 */
package app.player.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

import com.drareza.player.IPlayer
import com.drareza.player.MiniPreviewLimiter
import com.drareza.player.MintPathCode
import com.drareza.player.UnifiedPlayerPool

internal class MiniPreviewEffect(
    private val channelId: String,
    private val streamUrl: String,
    private val slotIndex: Int,
    private val playerState: MutableState<IPlayer?>,
    private val keyState: MutableState<String?>,
    private val context: Context,
    private val headers: String,
    private val surfaceState: MutableState<SurfaceTexture?>,
    private val widthState: MutableState<Int>,
    private val heightState: MutableState<Int>,
    private val muted: Boolean,
    private val caption: String,
    private val autoPlay: Boolean,
    private val badge: String
) : (DisposableEffectScope) -> PreviewPlayerReleaser {
    override fun invoke(call: DisposableEffectScope): PreviewPlayerReleaser {
        val previewKey = "$channelId|$streamUrl|$slotIndex"
        playerState.value?.let { old ->
            try {
                old.setVideoSurface(null)
                old.stopImmediately()
                old.release()
            } catch (e: Exception) {
                Log.e("MiniPreview", "Error replacing previous preview player", e)
            } finally {
                // Runs even if teardown throws, so the limiter slot held by the old player is
                // always returned and playerState never keeps a half-released player.
                MiniPreviewLimiter.release()
                playerState.value = null
            }
        }
        keyState.value = previewKey
        val newPlayer = if (MiniPreviewLimiter.tryAcquire(context)) {
            try {
                UnifiedPlayerPool.acquirePlayer(
                    streamUrl,
                    headers,
                    if (MintPathCode.isM3u8Url(streamUrl)) "m3u8" else null,
                    true
                )
            } catch (e: Exception) {
                Log.e("MiniPreview", "Failed to acquire player for preview", e)
                // Acquisition failed after the slot was taken, so the slot is returned here to
                // keep the limiter count balanced.
                MiniPreviewLimiter.release()
                null
            }
        } else {
            Log.i("MiniPreview", "preview cap reached — showing static placeholder")
            null
        }
        // Only publish the player if no newer preview has claimed the slot meanwhile.
        if (keyState.value == previewKey) {
            playerState.value = newPlayer
        }
        if (newPlayer != null && keyState.value == previewKey) {
            MiniPreviewLimiter.attachPlayer(channelId, newPlayer)
            // Without a surface texture the player is attached to the limiter but neither bound to
            // a surface nor prepared in this call.
            surfaceState.value?.let { surfaceTexture ->
                newPlayer.setVideoSurface(Surface(surfaceTexture))
                newPlayer.setVideoSurfaceSize(widthState.value, heightState.value)
                newPlayer.prepare(streamUrl)
            }
        }
        return PreviewPlayerReleaser(
            newPlayer,
            muted,
            channelId,
            caption,
            autoPlay,
            badge,
            keyState,
            previewKey,
            playerState
        )
    }

}
