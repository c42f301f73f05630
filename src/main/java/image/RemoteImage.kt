package image

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import app.image.CronetImageLoader
import kotlinx.coroutines.delay

/**
 * A network image drawn from [imageLoader]'s bitmap for [model] (decoded at [width] x [height] when
 * given). After [delayMs] (skipped for a cached url) the bitmap is fetched; nothing is drawn while
 * it loads, when the url is null or blank, or when the load fails.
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
    val bitmap by produceState<Bitmap?>(null, model, width, height) {
        value = if (model.isNullOrBlank()) {
            null
        } else {
            try {
                if (delayMs > 0 && !imageLoader.isCached(model)) delay(delayMs)
                imageLoader.getImage(model, width, height)
            } catch (e: Exception) {
                null
            }
        }
    }
    bitmap?.let {
        Image(
            bitmap = it.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}
