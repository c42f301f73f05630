/*
 * Downloads HLS segments into the DVR directory through Cronet and manages the files left there.
 * download() wraps one callback-driven UrlRequest in a suspending call, streams the body into a
 * ".tmp" file and renames it to "seq_<sequence>.<ext>" only after onSucceeded. As a result, within
 * this class every non-tmp "seq_" file is a finished download, which the reuse check, getTotalSize
 * and deleteOldSegments rely on. Every failure path closes the stream, deletes the temp file and
 * resumes with null; the isActive guards keep a continuation from being resumed twice when
 * cancel() later triggers onCanceled.
 */
package com.drareza.player.dvr

import android.content.Context
import android.util.Log
import com.drareza.network.CronetManager
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * SegmentDownloader - Downloads HLS segments to local storage
 *
 * Uses Cronet for downloading segments, saves to local files.
 */
class SegmentDownloader(
    private val context: Context,
    private val dvrDir: File
) {

    companion object {
        private const val TAG = "SegmentDownloader"
        /**
         * One direct buffer is allocated per download and reused for every read, since Cronet
         * requires direct ByteBuffers for UrlRequest.read.
         */
        private const val BUFFER_SIZE = 256 * 1024  // 256KB buffer
        /**
         * Enforced against the cumulative byte count in onReadCompleted, not against any
         * Content-Length header.
         */
        private const val MAX_SEGMENT_SIZE = 50 * 1024 * 1024  // 50MB max per segment
    }

    init {
        // Ensure directory exists
        if (!dvrDir.exists()) {
            dvrDir.mkdirs()
        }
    }

    /**
     * Download a segment to local storage using coroutine.
     *
     * @param segment The segment to download
     * @param referer Optional referer header for the request
     * @return The downloaded file, or null if failed
     */
    suspend fun download(segment: HlsSegment, referer: String? = null): File? =
        suspendCancellableCoroutine { continuation ->

            // Determine file extension from URL
            val extension = getExtension(segment.url)
            // The name depends only on sequence and extension: sequence 1042 with URL
            // ".../chunk.m4s?token=x" becomes "seq_1042.m4s", so a repeated call for the same
            // sequence maps to the same file.
            val filename = "seq_${segment.sequence}.$extension"
            val file = File(dvrDir, filename)

            // If file already exists, return it
            if (file.exists() && file.length() > 0) {
                // A non-empty final file can only come from an earlier successful rename, so it is
                // returned without touching the network.
                segment.sequence
                if (continuation.isActive) {
                    continuation.resume(file)
                }
                return@suspendCancellableCoroutine
            }

            // Create temp file first
            val tempFile = File(dvrDir, "$filename.tmp")

            // If the temp file cannot be opened, no request is made and the caller gets null.
            val outputStream = try {
                FileOutputStream(tempFile)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to create output stream for segment ${segment.sequence}", e)
                if (continuation.isActive) {
                    continuation.resume(null)
                }
                return@suspendCancellableCoroutine
            }

            // Track download state
            val buffer = ByteBuffer.allocateDirect(BUFFER_SIZE)
            // Only updated from the Cronet callbacks, which run one at a time for a single
            // request.
            var totalBytes: Long = 0

            val callback = object : UrlRequest.Callback() {

                override fun onRedirectReceived(
                    request: UrlRequest,
                    info: UrlResponseInfo?,
                    newLocationUrl: String?
                ) {
                    // Redirects are followed unconditionally; the final response still has to pass
                    // the status check.
                    request.followRedirect()
                }

                override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo?) {
                    val httpStatusCode = info?.httpStatusCode ?: 0
                    // Only an exact 200 is accepted, so 206 or 304 responses count as failures.
                    // The onCanceled call that follows cancel() repeats the cleanup harmlessly,
                    // and its resume is skipped because the continuation is no longer active.
                    if (httpStatusCode != 200) {
                        Log.w(TAG, "Non-200 response for segment ${segment.sequence}: $httpStatusCode")
                        Log.w(TAG, "  Failed URL: ${segment.url}")
                        request.cancel()
                        cleanup(outputStream, tempFile)
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                        return
                    }

                    segment.sequence
                    segment.url
                    // Starts the read loop: each onReadCompleted issues the next read until Cronet
                    // reports onSucceeded.
                    request.read(buffer)
                }

                override fun onReadCompleted(
                    request: UrlRequest,
                    info: UrlResponseInfo?,
                    byteBuffer: ByteBuffer?
                ) {
                    // flip() turns the buffer Cronet just filled into read mode, so remaining()
                    // equals the bytes received; clear() below makes it writable again for the
                    // next read.
                    byteBuffer?.let { buf ->
                        buf.flip()
                        val bytes = ByteArray(buf.remaining())
                        buf.get(bytes)

                        totalBytes += bytes.size

                        // Safety check
                        if (totalBytes > MAX_SEGMENT_SIZE) {
                            Log.e(TAG, "Segment ${segment.sequence} exceeds max size, aborting")
                            request.cancel()
                            cleanup(outputStream, tempFile)
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                            return
                        }

                        // Write to file
                        try {
                            outputStream.write(bytes)
                        } catch (e: Exception) {
                            Log.e(TAG, "Write error for segment ${segment.sequence}", e)
                            request.cancel()
                            cleanup(outputStream, tempFile)
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                            return
                        }

                        buf.clear()
                    }

                    // The next read is requested even when no buffer was delivered.
                    request.read(buffer)
                }

                override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo?) {
                    try {
                        // Flushing and closing before the rename keep a partly written file from
                        // ever appearing under the final name.
                        outputStream.flush()
                        outputStream.close()

                        // Rename temp file to final file
                        if (tempFile.renameTo(file)) {
                            val kb = file.length() / 1024
                            // The total already includes the file just renamed, because it is no
                            // longer a ".tmp" file.
                            val cacheMb = getTotalSize() / (1024.0 * 1024.0)
                            Log.e(TAG, String.format(
                                "=== SEGMENT DOWNLOADED === seq=${segment.sequence}, size=${kb}KB, total_cache=%.2fMB",
                                cacheMb
                            ))

                            if (continuation.isActive) {
                                continuation.resume(file)
                            }
                        } else {
                            Log.e(TAG, "Failed to rename temp file for segment ${segment.sequence}")
                            tempFile.delete()
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error finalizing segment ${segment.sequence}", e)
                        // The stream is passed as null because it was already closed, or closing
                        // it is what failed; only the temp file needs removing.
                        cleanup(null, tempFile)
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }
                }

                override fun onFailed(
                    request: UrlRequest,
                    info: UrlResponseInfo?,
                    error: CronetException?
                ) {
                    Log.w(TAG, "Download failed for segment ${segment.sequence}: ${error?.message}")
                    cleanup(outputStream, tempFile)
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }

                // Reached after any request.cancel(), whether from the error paths above or from
                // coroutine cancellation; in the latter case the continuation is inactive and
                // nothing is resumed.
                override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
                    cleanup(outputStream, tempFile)
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }
            }

            // Build and start the request
            try {
                // Errors while building or starting the request, such as a malformed URL, are
                // caught below and turned into a null result.
                val cronetManager = CronetManager.getInstance()
                val requestBuilder = cronetManager.newUrlRequestBuilder(segment.url, callback)
                    .setPriority(UrlRequest.Builder.REQUEST_PRIORITY_MEDIUM)

                // Apply standard app identity headers first
                val configuredBuilder = cronetManager.addAppIdentityHeaders(requestBuilder)

                // Add referer if provided (specific to this download)
                referer?.let { configuredBuilder.addHeader("Referer", it) }

                val urlRequest = configuredBuilder.build()

                // Handle cancellation
                continuation.invokeOnCancellation {
                    urlRequest.cancel()
                    cleanup(outputStream, tempFile)
                }

                urlRequest.start()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to create download request for segment ${segment.sequence}", e)
                cleanup(outputStream, tempFile)
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }

    /**
     * Delete ALL files in the DVR directory.
     */
    fun cleanupAll() {
        try {
            // Removes every entry, including temp files of downloads still running; listFiles()
            // returns null when the directory is missing, and nothing happens then.
            dvrDir.listFiles()?.forEach { file ->
                file.delete()
            }

            Log.i(TAG, "Cleaned up all DVR segments")
        } catch (e: Exception) {
            Log.w(TAG, "Error cleaning up DVR directory", e)
        }
    }


    /**
     * Delete old segments to free up disk space.
     *
     * @param keepCount Number of most recent segments to keep
     */
    fun deleteOldSegments(keepCount: Int) {
        // Unlike cleanupAll, this keeps the newest completed files and never touches in-progress
        // temp files.
        try {
            // Completed segment files only, temp files are skipped
            val files = dvrDir.listFiles { file ->
                file.name.startsWith("seq_") && !file.name.endsWith(".tmp")
            } ?: return

            // Sort by sequence number
            val sorted = files.sortedBy {
                // Sorting is numeric, so seq_9 comes before seq_10; names whose sequence cannot be
                // parsed map to 0 and sort first, so they are deleted first.
                extractSequence(it.name)
            }

            if (sorted.size <= keepCount) {
                return
            }

            // For example, 12 files with keepCount 10 deletes the two lowest sequences; a failed
            // delete is skipped silently.
            val toDelete = sorted.take(sorted.size - keepCount)
            for (file in toDelete) {
                if (file.delete()) {
                    file.name
                }
            }

        } catch (e: Exception) {
            Log.w(TAG, "Error cleaning up old segments", e)
        }
    }

    /**
     * Get total size of downloaded segments in bytes.
     */
    fun getTotalSize(): Long {
        // Counts only completed segment files and yields 0 when the directory is missing or
        // listing fails.
        return try {
            dvrDir.listFiles { file ->
                file.name.startsWith("seq_") && !file.name.endsWith(".tmp")
            }?.sumOf { it.length() } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    // Helper methods

    private fun cleanup(outputStream: FileOutputStream?, tempFile: File?) {
        // Each step has its own try so a failing close still lets the delete run; calling it twice
        // for the same download is harmless.
        try {
            outputStream?.close()
        } catch (e: Exception) {}

        try {
            tempFile?.delete()
        } catch (e: Exception) {}
    }

    /**
     * Only the last path segment before any query string is inspected: ".../seg.M4S?x=1" gives
     * "m4s", a name without a dot or with an unknown extension such as "jpg" gives "ts".
     */
    private fun getExtension(url: String): String {
        return try {
            // Handle query params - only get extension from path
            val pathPart = url.substringBefore("?")
            // Get segment name
            val segmentName = pathPart.substringAfterLast("/")
            // Extract extension from segment name
            val segmentExt = segmentName.substringAfterLast(".", "ts")

            when {
                segmentExt.equals("ts", ignoreCase = true) -> "ts"
                segmentExt.equals("m4s", ignoreCase = true) -> "m4s"
                segmentExt.equals("mp4", ignoreCase = true) -> "mp4"
                segmentExt.equals("aac", ignoreCase = true) -> "aac"
                else -> "ts"  // Default to ts
            }
        } catch (e: Exception) {
            "ts"
        }
    }

    /**
     * "seq_12345.ts" yields 12345; any text that is not a valid Long between "seq_" and the first
     * dot yields 0.
     */
    private fun extractSequence(filename: String): Long {
        // Format: seq_12345.ts
        return try {
            val part = filename.substringAfter("seq_")
            val seqStr = part.substringBefore(".")
            seqStr.toLong()
        } catch (e: Exception) {
            0L
        }
    }
}
