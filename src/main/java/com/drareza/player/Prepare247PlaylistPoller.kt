/*
 * Fetches a live HLS playlist once per call and turns its custom prepare tag into a Status
 * snapshot. fetchOnce suspends on fetchBody, which runs a Cronet UrlRequest through its callbacks:
 * response start, then repeated reads into one reused direct buffer, then success, failure or
 * cancel. The coroutine is resumed at most once, with the UTF-8 body or null, and parse then reads
 * that text. Status.ready combines three signals, so a caller can stop polling when the server
 * reports readiness or when real media segments appear. The object keeps no state between calls,
 * and each request owns its own chunk list.
 */
package com.drareza.player

import android.util.Log
import com.drareza.network.CronetManager
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * Holt die Live-Playlist per Cronet und liest die `#EXT-X-CRIMSON-PREPARE`-Tags
 * (phase, segs, min, age, headline, sub) aus, solange die Sendung vorbereitet wird.
 */
object Prepare247PlaylistPoller {

    private const val TAG = "Prepare247Poll"

    /**
     * Geparster Prepare-Zustand aus einer Live-Playlist.
     *
     * @property hasExtInf die Playlist enthält bereits echte `#EXTINF`-Zeilen
     */
    data class Status(
        val phase: String,
        val segs: Int,
        val min: Int,
        val age: Int,
        val headline: String,
        val sub: String,
        val hasExtInf: Boolean,
    ) {
        /** Prepare-Phase fertig, Mindestzahl an Segmenten erreicht oder bereits `#EXTINF` vorhanden */
        val ready: Boolean
            get() = hasExtInf || phase == "ready" || (min > 0 && segs >= min)
    }

    /**
     * Ein einzelner `GET livePlaylistUrl` über Cronet. Liefert den geparsten [Status]
     * oder `null` bei Netzwerk-/HTTP-Fehler.
     */
    suspend fun fetchOnce(livePlaylistUrl: String, cronetManager: CronetManager): Status? {
        // A null body from a non-2xx response, a transport failure or a cancellation returns null
        // without parsing. An empty 2xx body still reaches parse, which returns null for it.
        val body = fetchBody(livePlaylistUrl, cronetManager) ?: return null
        return parse(body)
    }

    private suspend fun fetchBody(livePlaylistUrl: String, cronetManager: CronetManager): String? =
        suspendCancellableCoroutine { continuation ->
            val buffered = mutableListOf<ByteArray>()
            // Cronet delivers the body in pieces, so chunks accumulate in buffered and are only
            // joined in onSucceeded.
            val callback = object : UrlRequest.Callback() {
                override fun onRedirectReceived(
                    request: UrlRequest,
                    info: UrlResponseInfo?,
                    newLocationUrl: String?,
                ) {
                    // Every redirect is followed, so the body comes from the final location;
                    // newLocationUrl is not inspected.
                    request.followRedirect()
                }

                override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo?) {
                    // A missing info yields 0, which falls outside 200..299 and is handled like an
                    // HTTP error.
                    val code = info?.httpStatusCode ?: 0
                    if (code !in 200..299) {
                        // Non-2xx: kein Body, Aufrufer bekommt null.
                        if (continuation.isActive) continuation.resume(null)
                        // Cancelling after the resume makes Cronet call onCanceled, whose isActive
                        // guard keeps the continuation from being resumed twice.
                        request.cancel()
                        return
                    }
                    // Starts the read loop with a 16 KiB direct buffer that onReadCompleted keeps
                    // reusing.
                    request.read(ByteBuffer.allocateDirect(BUFFER_SIZE))
                }

                override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo?, byteBuffer: ByteBuffer?) {
                    if (byteBuffer != null) {
                        // flip makes the written region readable, so 500 bytes written gives
                        // remaining() of 500. clear then resets position and limit so the next
                        // read can fill the whole buffer again.
                        byteBuffer.flip()
                        val bytes = ByteArray(byteBuffer.remaining())
                        byteBuffer.get(bytes)
                        buffered.add(bytes)
                        byteBuffer.clear()
                    }
                    // Each completed read must request the next one; once the body is exhausted,
                    // Cronet calls onSucceeded instead.
                    request.read(byteBuffer ?: ByteBuffer.allocateDirect(BUFFER_SIZE))
                }

                override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo?) {
                    if (!continuation.isActive) return
                    // Chunks are joined in arrival order before decoding, so a multi-byte UTF-8
                    // character split across two reads still decodes correctly. For example, 16384
                    // + 500 bytes gives a 16884-byte array.
                    val total = buffered.sumOf { it.size }
                    val body = ByteArray(total)
                    var offset = 0
                    for (chunk in buffered) {
                        System.arraycopy(chunk, 0, body, offset, chunk.size)
                        offset += chunk.size
                    }
                    continuation.resume(String(body, StandardCharsets.UTF_8))
                }

                override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException?) {
                    Log.w(TAG, "fetch failed: ${error?.message}")
                    if (continuation.isActive) continuation.resume(null)
                }

                override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                    if (continuation.isActive) continuation.resume(null)
                }
            }
            val builder = cronetManager.newUrlRequestBuilder(livePlaylistUrl, callback)
                .setHttpMethod("GET")
            // Playback-Header des CronetManager mitsenden.
            for ((name, value) in cronetManager.playbackHttpHeaders) {
                builder.addHeader(name, value)
            }
            val request = builder.build()
            // This is registered before start, so cancelling the coroutine mid-request also
            // cancels the Cronet request. Its onCanceled callback then finds the continuation
            // inactive.
            continuation.invokeOnCancellation { request.cancel() }
            request.start()
        }

    /**
     * Parst eine Live-Playlist. Liefert `null`, wenn sie weder ein
     * `#EXT-X-CRIMSON-PREPARE`-Tag noch `#EXTINF`-Zeilen enthält.
     */
    fun parse(body: String): Status? {
        // These defaults fill keys a tag omits. For "phase=encoding,segs=2", min stays 3, so the
        // result is not ready because 2 < 3; segs=3 would be ready.
        var s = Status("starting", 0, 3, 0, "", "", false)
        var found = false
        var hasExtInf = false
        // Splitting on both CR and LF turns CRLF endings into extra empty lines, and those match
        // neither prefix.
        for (rawLine in body.split('\n', '\r')) {
            val line = rawLine.trim()
            if (line.startsWith("#EXTINF:", ignoreCase = true)) hasExtInf = true
            if (!line.startsWith("#EXT-X-CRIMSON-PREPARE:", ignoreCase = true)) continue
            found = true
            // Everything after the first colon is attribute text. Values containing commas must be
            // URL-encoded, because the list is split on every comma.
            val rest = line.substring(line.indexOf(':') + 1).trim()
            for (kv in rest.split(',')) {
                val eq = kv.indexOf('=')
                // Entries without '=' or with an empty key (eq 0) are skipped. Keys match
                // case-insensitively but values keep their case, so phase "Ready" does not count
                // as ready.
                if (eq <= 0) continue
                val key = kv.substring(0, eq).trim().lowercase()
                val value = kv.substring(eq + 1).trim()
                // Later tags and repeated keys overwrite earlier values. A non-numeric segs, min
                // or age keeps the previous number, and unknown keys are ignored.
                when (key) {
                    "phase" -> s = s.copy(phase = value)
                    "segs" -> value.toIntOrNull()?.let { s = s.copy(segs = it) }
                    "min" -> value.toIntOrNull()?.let { s = s.copy(min = it) }
                    "age" -> value.toIntOrNull()?.let { s = s.copy(age = it) }
                    "headline" -> s = s.copy(headline = urlDecode(value))
                    "sub" -> s = s.copy(sub = urlDecode(value))
                }
            }
        }
        if (!found && !hasExtInf) return null
        // Kein Prepare-Tag, aber schon echte EXTINF-Zeilen: als fertig melden.
        if (!found && hasExtInf) return s.copy(phase = "ready", segs = maxOf(1, s.segs), hasExtInf = true)
        // With min=0, ready skips the segs comparison, so readiness then depends only on phase or
        // hasExtInf.
        return s.copy(hasExtInf = hasExtInf)
    }

    private fun urlDecode(s: String): String = try {
        // URLDecoder turns '+' into a space and decodes %XX sequences as UTF-8. A malformed escape
        // such as a lone '%' throws, and the raw value is kept.
        URLDecoder.decode(s, "UTF-8")
    } catch (_: Exception) {
        s
    }

    private const val BUFFER_SIZE = 16 * 1024
}
