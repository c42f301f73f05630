/*
 * Downloads an image URL with HttpURLConnection and returns the whole response body as bytes. The
 * request sends the loader's playback headers plus an image Accept header.
 */
package app.image

import text.StringUtils
import java.net.HttpURLConnection
import java.net.URL

fun fetchBytes(url: String, loader: CronetImageLoader): ByteArray {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 15000
    connection.readTimeout = 30000
    connection.instanceFollowRedirects = true
    connection.requestMethod = "GET"
    for ((key, value) in loader.cronet.getPlaybackHttpHeaders())
        connection.setRequestProperty(key, value)
    // Set after the copied headers, so it replaces any Accept value they carried.
    connection.setRequestProperty("Accept", "image/webp,image/*,*/*;q=0.8")
    return try {
        val responseCode = connection.responseCode
        // A status outside 200..299 throws IllegalStateException, e.g. a 404 with a 512-byte error
        // body gives "Image HTTP 404 bytes=512"; if reading that body fails, it shows null.
        if (responseCode !in 200 until 300)
            error(
                "Image HTTP $responseCode bytes=${runCatching {
                    connection.errorStream?.readBytes()?.size
                }.getOrNull()} for ${StringUtils.truncate(80, url)}"
            )
        connection.inputStream.use {
            it.readBytes()
        }
    } finally {
        // Runs on both success and failure, so the connection is released either way.
        connection.disconnect()
    }
}
