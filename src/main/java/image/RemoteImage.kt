package image

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import app.image.CronetImageLoader
import app.image.VisibilityCheck
import app.image.loadImage

/**
 * A network image drawn from [imageLoader]'s bitmap for [model] (decoded at [width] x [height] when
 * given). Once it lies in the window (VisibilityCheck) and after [delayMs] (skipped for a cached
 * url) the bitmap is fetched (loadImage); nothing is drawn while it loads, when the url is null or
 * blank, or when the load fails. Leaving, or another url, drops the bitmap.
 */
@Composable
fun RemoteImage(
    model: String?,
    contentDescription: String?,
    modifier: Modifier,
    imageLoader: CronetImageLoader,
    contentScale: ContentScale = ContentScale.Fit,
    width: Int? = null,
    height: Int? = null,
    delayMs: Long = 0L,
) {
    val url = model?.takeUnless { it.isBlank() }
    val view = LocalView.current
    val imageUrl = remember { mutableStateOf<String?>(null) }
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<Throwable?>(null) }
    val visible = remember { mutableStateOf(false) }
    DisposableEffect(url) { VisibilityCheck(true, imageUrl, bitmap, loading).invoke(this) as DisposableEffectResult }
    LaunchedEffect(url, visible.value) {
        if (url != null) loadImage(true, visible, url, imageLoader, delayMs, width, height, imageUrl, bitmap, loading, error)
    }
    val onPositioned = remember(view, url) { VisibilityCheck(url != null, view, url ?: "", visible) }
    Box(modifier.onGloballyPositioned { onPositioned(it as LayoutCoordinates) }) {
        bitmap.value?.let {
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = Modifier.matchParentSize(),
                contentScale = contentScale,
            )
        }
    }
}
