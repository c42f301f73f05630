package app.player.ui

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import androidx.compose.runtime.MutableState
import com.drareza.player.IPlayer

/**
 * PlayStream's view factory: the TextureView of the preview, whose surface, size and player go
 * through [PlayerSurfaceListener] (as SearchCallbacks' kind 0, the compiled form of this factory, builds it).
 */
internal class PlayerViewFactory(
    private val surfaceState: MutableState<SurfaceTexture?>,
    private val widthState: MutableState<Int>,
    private val heightState: MutableState<Int>,
    private val playerState: MutableState<IPlayer?>,
    private val streamUrl: String,
) : (Context) -> TextureView {
    override fun invoke(context: Context): TextureView {
        val view = TextureView(context)
        view.surfaceTextureListener = PlayerSurfaceListener(surfaceState, widthState, heightState, playerState, streamUrl)
        return view
    }
}
