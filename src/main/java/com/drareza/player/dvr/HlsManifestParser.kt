/*
 * Downloads an HLS playlist through Cronet and turns it into an HlsManifest holding a list of
 * segment URLs, durations and sequence numbers. fetchAndParse is the only public entry. It calls
 * fetchManifestContent, which wraps Cronet's callbacks in a suspend call returning the body and
 * the URL reached after redirects. If the body is a master playlist, the first variant is resolved
 * and fetched as a second request. The final URL of whichever playlist is parsed becomes the base
 * that resolveUrl uses for relative URIs. Failures come back as null, except coroutine
 * cancellation, which is rethrown.
 */
package com.drareza.player.dvr

import android.util.Log
import com.drareza.network.CronetManager
import java.io.ByteArrayOutputStream
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * HLS Manifest Parser using Cronet HTTP client.
 *
 * Features:
 * - Parse master playlists (select first variant)
 * - Parse media playlists (extract segments and metadata)
 * - Resolve relative URLs against the final (redirected) URL
 * - Follow redirects
 */
class HlsManifestParser {

    companion object {
        private const val TAG = "HlsManifestParser"
        /**
         * Capacity of the one direct buffer reused for every read, 1 MiB. It limits a single
         * chunk, not the whole body, because each chunk is appended to responseBuilder and another
         * read follows.
         */
        private const val MAX_MANIFEST_SIZE = 1024 * 1024
    }

    /**
     * mediaSequence is the EXT-X-MEDIA-SEQUENCE value, or 0 if the tag is missing. isLive stays
     * true unless #EXT-X-ENDLIST appears. finalUrl is the post-redirect URL that segment URLs were
     * resolved against.
     */
    data class HlsManifest(
        val targetDuration: Int?,
        val mediaSequence: Long,
        val segments: List<HlsSegment>,
        val isLive: Boolean,
        val playlistType: String?,
        val finalUrl: String
    )


    /**
     * Extract first variant URL from master playlist
     */
    private fun extractFirstVariantUrl(masterContent: String, masterUrl: String): String? {
        /**
         * Set by an #EXT-X-STREAM-INF tag, so the next non-blank line that is not a comment is
         * taken as the variant URI. URI lines that come before the first such tag are ignored.
         */
        var foundStreamInf = false
        for (line in masterContent.lines()) {
            if (foundStreamInf && line.isNotBlank() && !line.startsWith("#")) {
                return resolveUrl(masterUrl, line.trim())
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                foundStreamInf = true
            }
        }
        /**
         * Reached when no URI line follows any #EXT-X-STREAM-INF tag.
         */
        return null
    }

    /**
     * Resumes with (UTF-8 body, final URL) on a 200 response, and with null on any other status,
     * on failure, on cancellation or if building the request throws. Every callback checks
     * isActive so the continuation is resumed at most once.
     */
    private suspend fun fetchManifestContent(url: String): Pair<String, String>? =
        suspendCancellableCoroutine { continuation ->


            val buffer = ByteBuffer.allocateDirect(MAX_MANIFEST_SIZE)
            val responseBuilder = ByteArrayOutputStream()
            var statusCode = 0

            // Starts as the requested URL and is replaced in onResponseStarted by the response's
            // URL, so relative paths resolve against the last redirect target.
            var finalUrl = url


            val callback = object : UrlRequest.Callback() {

                override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo?, newLocationUrl: String?) {

                    // Every redirect is followed without checking its target. Only the last hop's
                    // response reaches onResponseStarted.
                    request.followRedirect()

                }


                override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo?) {

                    // A missing info gives 0, which takes the non-200 path below.
                    statusCode = info?.httpStatusCode ?: 0


                    // Get the final URL after all redirects
                    finalUrl = info?.url ?: url

                    var headers = info?.allHeaders
                    if (headers != null)
                        Log.e(TAG, "Manifest Headers: ${headers}")
                    // Any status other than 200, including other 2xx codes, cancels the request.
                    // Because null is resumed here, the onCanceled that follows finds the
                    // continuation inactive and does nothing.
                    if (statusCode != 200) {

                        Log.w(TAG, "Non-200 response: $statusCode for $url")

                        request.cancel()

                        if (continuation.isActive) continuation.resume(null)

                        return

                    }

                    // Starts the read loop. Each onReadCompleted asks for another read until
                    // Cronet reports success instead.
                    request.read(buffer)

                }


                override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo?, byteBuffer: ByteBuffer?) {

                    if (byteBuffer != null) {

                        // After Cronet writes n bytes, position is n. flip sets limit to n and
                        // position to 0, so remaining() is n. clear then readies the buffer for
                        // the next read.
                        byteBuffer.flip()

                        val bytes = ByteArray(byteBuffer.remaining())

                        byteBuffer.get(bytes)

                        responseBuilder.write(bytes)

                        byteBuffer.clear()

                    }

                    request.read(buffer)

                }


                override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo?) {

                    if (continuation.isActive) {

                        // The body is decoded once, after all chunks are joined, so a multi-byte
                        // UTF-8 character split across two reads still decodes correctly.
                        continuation.resume(Pair(String(responseBuilder.toByteArray(), StandardCharsets.UTF_8), finalUrl))

                    }

                }


                override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException?) {

                    Log.e(TAG, "Request failed: ${error?.message}")

                    if (continuation.isActive) continuation.resume(null)

                }


                override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {

                    if (continuation.isActive) continuation.resume(null)

                }

            }


            try {
                val request = CronetManager.instance.newUrlRequestBuilder(url, callback)
                    .setPriority(UrlRequest.Builder.REQUEST_PRIORITY_HIGHEST)
                    .build()

                // Registered before start, so cancelling the coroutine also cancels the Cronet
                // request.
                continuation.invokeOnCancellation { request.cancel() }

                request.start()

            } catch (e: Exception) {

                Log.e(TAG, "Failed to create request", e)

                // Exceptions from building or starting the request also give null.
                if (continuation.isActive) continuation.resume(null)

            }

        }


    /**
     * Parse media playlist content
     */
    private fun parseMediaPlaylist(content: String, baseUrl: String): HlsManifest {
        val lines = content.lines()
        val segments = mutableListOf<HlsSegment>()

        var targetDuration: Int? = null
        var mediaSequence = 0L
        // Sequence number for the next segment. For example, MEDIA-SEQUENCE:100 followed by three
        // segments numbers them 100, 101 and 102.
        var currentSequence = 0L
        // Assumed live until an #EXT-X-ENDLIST tag is seen.
        var isLive = true
        var playlistType: String? = null
        // Duration from the latest #EXTINF, waiting for the URI line that follows it. A URI
        // without a preceding #EXTINF is skipped.
        var pendingDuration: Double? = null

        for (line in lines) {
            when {
                line.startsWith("#EXT-X-TARGETDURATION:") -> {
                    targetDuration = line.substringAfter(":").trim().toIntOrNull()
                }

                line.startsWith("#EXT-X-MEDIA-SEQUENCE:") -> {
                    // A value that cannot be parsed falls back to 0 for both the counter and the
                    // reported sequence.
                    currentSequence = line.substringAfter(":").trim().toLongOrNull() ?: 0L
                    mediaSequence = currentSequence
                }

                line.startsWith("#EXT-X-PLAYLIST-TYPE:") -> {
                    playlistType = line.substringAfter(":").trim()
                }

                line.startsWith("#EXT-X-ENDLIST") -> {
                    isLive = false
                }

                line.startsWith("#EXTINF:") -> {
                    // Parse segment duration
                    val durationStr = line.substringAfter(":").substringBefore(",").trim()
                    // For "#EXTINF:9.009,title" this gives 9.009. A non-numeric value gives null,
                    // so the segment URI on the next line is dropped.
                    pendingDuration = durationStr.toDoubleOrNull()
                }

                // Tag lines that no branch above handles start with "#" and so match nothing,
                // which makes them ignored.
                !line.startsWith("#") && line.isNotBlank() && pendingDuration != null -> {
                    // This is a segment URL

                    // Debug: Log raw segment URL from manifest
                    if (segments.size < 3) {
                        // Segment logging is limited to the first three segments to keep log
                        // volume bounded.
                        Log.i(TAG, "Raw segment line: $line")
                    }

                    // Resolve URL using the FINAL URL (after redirects), NOT the original!
                    val resolvedUrl = resolveUrl(baseUrl, line.trim())

                    // Debug: Log base URL and resolved URL for comparison
                    try {
                        // Host parsing only feeds the log below, so a URI exception here is
                        // swallowed and does not affect the segment.
                        val baseHost = URI(baseUrl).host
                        val segHost = URI(resolvedUrl).host
                        if (baseHost != segHost && segments.size < 3) {
                            Log.w(TAG, "Host mismatch! Base: $baseHost, Segment: $segHost")
                        }
                    } catch (e: Exception) {
                        // Ignore URI parsing errors in debug logs
                    }

                    if (segments.size < 3) {
                        Log.i(TAG, "Resolved segment URL: $resolvedUrl")
                    }

                    segments.add(
                        HlsSegment(
                            url = resolvedUrl,
                            duration = pendingDuration,
                            sequence = currentSequence++,
                            localPath = null
                        )
                    )
                    // Cleared so that a second URI line without its own #EXTINF is not added.
                    pendingDuration = null
                }
            }
        }

        Log.i(
            TAG,
            "Parsed manifest: ${segments.size} segments, seq=$mediaSequence, targetDur=$targetDuration, live=$isLive"
        )

        // finalUrl is the redirected URL of this media playlist, not the URL originally requested.
        return HlsManifest(
            targetDuration = targetDuration,
            mediaSequence = mediaSequence,
            segments = segments,
            isLive = isLive,
            playlistType = playlistType,
            finalUrl = baseUrl
        )
    }

    /**
     * Resolve relative URL against base URL.
     *
     * Handles different URL formats:
     * - Absolute URLs (http/https): returned as-is
     * - Root-relative: resolved against URL origin (scheme + host + port)
     * - Relative URLs: resolved against base URL path directory
     * - URLs with query params in base: handles them correctly
     */
    private fun resolveUrl(baseUrl: String, relativeUrl: String): String {
        // Works on plain strings rather than URI.resolve, so "../" and "./" are not normalized. On
        // an exception the relative string is returned unchanged.
        return try {
            when {
                // Already absolute - return as-is
                relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://") -> {
                    relativeUrl
                }

                // Root-relative - resolve against URL origin
                // e.g., "/hls/chunk.ts" → "https://cdn.example.com/hls/chunk.ts"
                relativeUrl.startsWith("/") -> {
                    val baseUri = URI(baseUrl)
                    "${baseUri.scheme}://${baseUri.host}${
                        if (baseUri.port > 0) ":${baseUri.port}" else ""
                    }$relativeUrl"
                }

                // Relative - resolve against base path directory
                // e.g., base="https://cdn.example.com/path/stream.m3u8" + "chunk.ts" → "https://cdn.example.com/path/chunk.ts"
                else -> {
                    // Extract directory from base URL:
                    // 1. Remove query string first (if present)
                    // 2. Then remove filename after last "/"
                    val directory = if (baseUrl.contains("?")) {
                        // URL has query params: "https://cdn.example.com/path/file.m3u8?token=..."
                        val pathPart = baseUrl.substringBefore("?")
                        pathPart.substringBeforeLast("/") + "/"
                    } else {
                        // URL without query params: "https://cdn.example.com/path/file.m3u8"
                        baseUrl.substringBeforeLast("/") + "/"
                    }
                    // The base URL's query string is not carried over to the resolved URL.
                    directory + relativeUrl
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to resolve URL: $relativeUrl against $baseUrl", e)
            relativeUrl
        }
    }

    /**
     * Fetch and parse HLS manifest (handles redirects automatically)
     */
    suspend fun fetchAndParse(url: String): HlsManifest? {
        // Makes at most two requests: the given URL and, for a master playlist, its first variant.
        return try {
            // Fetch the initial URL
            val result = fetchManifestContent(url)

            if (result == null) {
                Log.w(TAG, "Failed to fetch manifest: $url")
                return null
            }

            val (content, finalUrl) = result

            // Log if redirect occurred
            if (finalUrl != url) {
                Log.i(TAG, "Manifest redirected: $url -> $finalUrl")
            }

            Log.i(TAG, "Manifest content length: ${content.length}")

            // A 200 response with an empty body is treated as a failure.
            if (content.isEmpty()) {
                Log.e(TAG, "Manifest content is empty!")
                return null
            }

            // Check if it's a master playlist
            if (content.contains("#EXT-X-STREAM-INF")) {
                Log.i(TAG, "=== MASTER PLAYLIST ===")
                Log.i(TAG, "URL: $finalUrl")
                Log.i(TAG, "Content (first 500 chars): ${content.take(500)}")

                // The variant is resolved against the master's post-redirect URL.
                val mediaPlaylistUrl = extractFirstVariantUrl(content, finalUrl)
                Log.i(TAG, "Resolved variant URL: $mediaPlaylistUrl")

                if (mediaPlaylistUrl != null) {

                    // Fetch the actual media playlist

                    val mediaResult = fetchManifestContent(mediaPlaylistUrl)

                    if (mediaResult != null) {

                        val (mediaContent, mediaFinalUrl) = mediaResult

                        Log.i(TAG, "=== MEDIA PLAYLIST ===")
                        Log.i(TAG, "URL: $mediaFinalUrl")

                        Log.i(TAG, "Content (first 500 chars): ${mediaContent.take(500)}")

                        // The variant's own final URL becomes the base for its segments.
                        parseMediaPlaylist(mediaContent, mediaFinalUrl)

                    } else {

                        Log.e(TAG, "Failed to fetch variant playlist: $mediaPlaylistUrl")

                        null

                    }

                } else {

                    Log.w(TAG, "No variant found in master playlist")

                    null

                }

            } else {

                // Direct media playlist

                Log.i(TAG, "=== MEDIA PLAYLIST (DIRECT) ===")

                Log.i(TAG, "URL: $finalUrl")

                Log.i(TAG, "Content (first 500 chars): ${content.take(500)}")

                parseMediaPlaylist(content, finalUrl)

            }

        } catch (e: CancellationException) {

            // Rethrown so coroutine cancellation still propagates. Only other exceptions are
            // turned into null.
            throw e

        } catch (e: Exception) {

            Log.e(TAG, "Error parsing manifest: $url", e)

            null

        }

    }

}
