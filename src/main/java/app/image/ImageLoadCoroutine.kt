/*
 * Loads one image into Compose state for a composable, skipping the work while the item is off
 * screen and optionally waiting before fetching uncached URLs. imageUrl acts as a token: every
 * write to bitmap, error or loading after a suspension first checks that it still equals url. A
 * newer call that changed imageUrl therefore wins over an older one still running. Each stage is
 * logged under IMAGE_TRACE.
 */
package app.image

import android.graphics.Bitmap
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import text.StringUtils

suspend fun loadImage(
    visible: Boolean,
    visibleState: State<Boolean>,
    url: String,
    loader: CronetImageLoader,
    delayMs: Long,
    width: Int?,
    height: Int?,
    imageUrl: MutableState<String?>,
    bitmap: MutableState<Bitmap?>,
    loading: MutableState<Boolean>,
    error: MutableState<Throwable?>
) {
    // Both the captured flag and the live state must be true; otherwise no state is touched, so
    // loading keeps its old value.
    if (!visible || !visibleState.value) {
        val deferred = buildString {
            append("visible=").append(visible)
            append(" isVisible=").append(visibleState.value)
            append(" url=").append(StringUtils.truncate(48, url))
        }
        Log.i("IMAGE_TRACE", if (StringUtils.isBlank(deferred)) "LOAD_DEFERRED" else "LOAD_DEFERRED | " + deferred)
        return
    }

    val start = buildString {
        append("url=").append(StringUtils.truncate(80, url))
        append(" cached=").append(loader.isCached(url))
    }
    Log.i("IMAGE_TRACE", if (StringUtils.isBlank(start)) "LOAD_START" else "LOAD_START | " + start)
    imageUrl.value = url
    loading.value = true
    error.value = null
    try {
        // E.g. delayMs=200 for an uncached URL waits 200 ms, while a cached URL loads at once.
        if (delayMs > 0 && !loader.isCached(url)) {
            delay(delayMs)
        }
        // Skip decode if URL already stale
        if (imageUrl.value != url || !visible || !visibleState.value) return

        val loaded = loader.getImage(url, width, height)
        // Only apply the bitmap while the URL is still current
        if (imageUrl.value == url) {
            bitmap.value = loaded
            val ok = "${loaded?.width}x${loaded?.height} url=${StringUtils.truncate(48, url)}"
            Log.i("IMAGE_TRACE", if (StringUtils.isBlank(ok)) "LOAD_OK" else "LOAD_OK | " + ok)
        }
    } catch (t: Throwable) {
        // Cancellation is rethrown so the coroutine stops, rather than being shown as a load
        // error.
        if (t is CancellationException) throw t
        if (imageUrl.value == url) {
            error.value = t
            val fail = "${t.javaClass.simpleName}: ${t.message} url=${StringUtils.truncate(48, url)}"
            Log.w("IMAGE_TRACE", if (StringUtils.isBlank(fail)) "LOAD_FAIL" else "LOAD_FAIL | " + fail)
        }
    } finally {
        if (imageUrl.value == url) {
            loading.value = false
        }
    }
}
