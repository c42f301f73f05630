/*
 * Shows one video stream in a black box, with an Android view for playback and an optional red
 * badge in the top-left corner. Player setup and teardown go through MiniPreviewEffect inside a
 * DisposableEffect keyed on stream id, url and slot. PlayerViewFactory builds the view. Both are
 * given the same remembered player, surface and size states.
 */
package app.player.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.Alignment
import com.drareza.player.IPlayer

@Composable
fun PlayStream(
    streamId: String,
    streamUrl: String,
    slotIndex: Int,
    muted: Boolean,
    kind: String = "live",
    isFullscreen: Boolean,
    caption: String,
    badge: String,
    controlsVisible: Boolean = true,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // A new stream or slot starts without a player.
    val player = remember(streamId, streamUrl, slotIndex) { mutableStateOf<IPlayer?>(null) }
    // These four states have no keys, so they survive a change of stream or slot, while player is
    // replaced.
    val streamKey = remember { mutableStateOf<String?>(null) }
    val pendingSurface = remember { mutableStateOf<android.graphics.SurfaceTexture?>(null) }
    val lastWidth = remember { mutableStateOf(0) }
    val lastHeight = remember { mutableStateOf(0) }

    // A change to any of the three keys disposes the previous effect and starts the new one.
    // Changes to muted, caption, badge or isFullscreen alone do not restart it, since they are not
    // keys.
    DisposableEffect(
        streamId,
        streamUrl,
        slotIndex,
        effect = MiniPreviewEffect(
            streamId,
            streamUrl,
            slotIndex,
            player,
            streamKey,
            context,
            kind,
            pendingSurface,
            lastWidth,
            lastHeight,
            isFullscreen,
            caption,
            muted,
            badge,
        ),
    )

    Box(
        modifier = modifier.background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // AndroidView calls factory only when the view is first created, so a later streamUrl
        // given here does not reach a view that already exists.
        AndroidView(
            factory = PlayerViewFactory(pendingSurface, lastWidth, lastHeight, player, streamUrl),
            modifier = Modifier.fillMaxSize(),
        )
        // The badge layer is left out entirely when controlsVisible is false, which is not the
        // default.
        if (controlsVisible) {
            Surface(
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
                shape = RoundedCornerShape(4.dp),
                color = Color.Red.copy(alpha = 0.85f),
            ) {
                StreamBadge()
            }
        }
    }
}
