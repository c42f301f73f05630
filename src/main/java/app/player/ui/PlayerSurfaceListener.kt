/*
 * Connects a TextureView's surface lifecycle to Compose state and an IPlayer. When the texture
 * appears, its texture and size go into the shared MutableStates; if playerState already holds a
 * player, the texture is wrapped in a Surface, attached with its size, and prepared with url. Size
 * changes update the state and the player, and destruction clears the state, detaches the player
 * and releases the Surface this listener made.
 */
package app.player.ui

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.MutableState
import com.drareza.player.IPlayer

internal class PlayerSurfaceListener(
  private val surfaceTextureState: MutableState<SurfaceTexture?>,
  private val surfaceWidthState: MutableState<Int>,
  private val surfaceHeightState: MutableState<Int>,
  private val playerState: MutableState<IPlayer?>,
  private val url: String
) : TextureView.SurfaceTextureListener {
  /**
   * The one Surface this listener creates; it stays null when no player was present at
   * availability, and destruction releases it.
   */
  private var surface: Surface? = null

  override fun onSurfaceTextureAvailable(
    surfaceTexture: SurfaceTexture,
    width: Int,
    height: Int
  ) {
    surfaceTextureState.value = surfaceTexture
    surfaceWidthState.value = width
    surfaceHeightState.value = height
    val player = playerState.value
    // With no player yet, only the state is written: no Surface is created and nothing is prepared
    // by this callback.
    if (player != null) {
      val newSurface = Surface(surfaceTexture)
      surface = newSurface
      player.setVideoSurface(newSurface)
      player.setVideoSurfaceSize(width, height)
      // The player's prepare(url) (as MiniPreviewEffect starts it) takes the URL and plays when ready.
      player.prepare(url)
    }
  }

  override fun onSurfaceTextureSizeChanged(
    surfaceTexture: SurfaceTexture,
    width: Int,
    height: Int
  ) {
    surfaceWidthState.value = width
    surfaceHeightState.value = height
    // Without a player only the size state changes.
    playerState.value?.setVideoSurfaceSize(width, height)
  }

  override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
    // The player is detached before the Surface is released, so it is not left pointing at a
    // released Surface.
    surfaceTextureState.value = null
    playerState.value?.setVideoSurface(null)
    surface?.release()
    surface = null
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true
  }

  override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
}
