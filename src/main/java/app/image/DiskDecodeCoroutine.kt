/*
 * Decodes a cached image file at the requested size and keeps the bitmap in the memory cache
 * unless memory is low. A null or failed decode throws into the catch, which deletes the file and
 * falls back to a network fetch.
 */
package app.image

import android.graphics.Bitmap
import java.io.File

suspend fun CronetImageLoader.diskDecode(file: File, w: Int?, h: Int?, key: String, url: String): Bitmap? {
    return try {
        val loadedBitmap = decodeSampled(file, w, h)
        if (loadedBitmap == null)
            error("Disk decode returned null: $url")
        if (!CronetImageLoader.isMemoryLow())
            memoryCache.put(key, loadedBitmap)
        loadedBitmap
    } catch (oe: Exception) {
        // Drop the unreadable file and fetch the image again
        file.delete()
        fetchImage(url, key, w, h)
    }
}
