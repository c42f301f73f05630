/*
 * Tears down a preview player when its DisposableEffect leaves composition. If MiniPreviewLimiter
 * confirms the player is still the active preview, it detaches the surface and then either offers
 * the player to LivePlayHandoff or stops and releases it. Either way the limiter is then released.
 * Finally the shared player state is cleared, but only if it still belongs to this effect's key.
 */
package app.player.ui

import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.drareza.player.IPlayer
import com.drareza.player.LivePlayHandoff
import com.drareza.player.MiniPreviewLimiter

internal class PreviewPlayerReleaser(
  private val player: IPlayer?,
  private val handoffToLive: Boolean,
  private val mediaId: String,
  private val mediaTitle: String,
  private val isSeries: Boolean,
  private val sourceTag: String,
  private val activePlayerState: MutableState<String?>,
  private val expectedKey: String,
  private val currentPlayerState: MutableState<IPlayer?>
) : DisposableEffectResult {
  override fun dispose() {
    try {
      player?.let { p ->
        if (!MiniPreviewLimiter.detachIfStillActive(p)) return@let
        // The surface is cleared on both paths, so a handed-off player draws nowhere until it gets
        // a new one.
        p.setVideoSurface(null)
        if (handoffToLive) {
          LivePlayHandoff.offer(mediaId, mediaTitle, isSeries, sourceTag, p)
        } else {
          p.stopImmediately()
          p.release()
        }
        MiniPreviewLimiter.release()
      }
    } catch (e: Exception) {
      Log.e("MiniPreview", "Error releasing preview player", e)
    }
    // A newer preview that has since taken the active slot holds a different key, so its state is
    // left untouched.
    if (activePlayerState.value == expectedKey) {
      activePlayerState.value = null
      currentPlayerState.value = null
    }
  }
}
