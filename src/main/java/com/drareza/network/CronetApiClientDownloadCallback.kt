/*
 * Streams a Cronet response body into targetFile and resumes the coroutine continuation with the
 * number of bytes written, or with an ApiException. onResponseStarted checks the status, reads
 * Content-Length and opens the file. It then starts reading into one 256 KiB direct buffer, which
 * onReadCompleted writes out and reuses until onSucceeded flushes and closes the stream. The
 * stream, byte totals and progress timestamp are held in Ref holders supplied at construction, not
 * in fields of this object. Any path that calls cancel() itself sets completed first, so
 * onCanceled does not resume the continuation a second time.
 */
package com.drareza.network

import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/** UrlRequest.Callback for downloadToFile(). Streams to a file. */
internal class CronetApiClientDownloadCallback(
    private val client: CronetApiClient,
    private val continuation: Continuation<Long>,
    private val totalBytes: Ref.LongRef,
    private val fileOutputStream: Ref.ObjectRef<FileOutputStream?>,
    private val targetFile: File,
    private val onProgress: ((Long, Long) -> Unit)?,
    private val bytesWritten: Ref.LongRef,
    private val lastProgressAt: Ref.LongRef,
) : UrlRequest.Callback() {

    /** Set once the continuation has been resumed outside a terminal Cronet callback. */
    @Volatile
    private var completed = false

    /**
     * Cronet-level failure: the partly written file is closed and deleted, and the status is -1
     * when no response info arrived.
     */
    override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
        client.activeRequests.remove(request)
        client.executorQueueDepth.decrementAndGet()
        fileOutputStream.element?.close()
        targetFile.delete()
        continuation.resumeWith(Result.failure(ApiException(info?.httpStatusCode ?: -1, client.userFriendlyMessage(error), error)))
    }

    override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) = request.followRedirect()

    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
        // Nothing has been written or opened yet, so there is no file to clean up. completed is
        // set before cancel() so that onCanceled returns early.
        if (info.httpStatusCode !in 200..299) {
            client.activeRequests.remove(request)
            client.executorQueueDepth.decrementAndGet()
            completed = true
            request.cancel()
            continuation.resumeWith(Result.failure(ApiException(info.httpStatusCode, "HTTP ${info.httpStatusCode}")))
            return
        }
        // -1 when Content-Length is missing or unparsable
        totalBytes.element = runCatching {
            // The header name is matched case-insensitively and its first value is used. For
            // example, "1048576" gives 1048576, while a missing header or a value like "abc"
            // (which throws inside runCatching) gives -1.
            info.allHeaders.entries.firstOrNull { it.key.equals("Content-Length", ignoreCase = true) }?.value?.firstOrNull()?.toLong()
        }.getOrDefault(null)?.toLong() ?: -1L
        try {
            // FileOutputStream's default mode truncates any existing content of targetFile.
            fileOutputStream.element = FileOutputStream(targetFile)
        } catch (e: Exception) {
            client.activeRequests.remove(request)
            client.executorQueueDepth.decrementAndGet()
            completed = true
            request.cancel()
            continuation.resumeWith(Result.failure(ApiException(-1, "Failed to open file", e)))
            return
        }
        // Listener exceptions are swallowed here and below so that progress reporting cannot abort
        // the download.
        onProgress?.let { progress -> try { progress.invoke(0L, totalBytes.element) } catch (_: Throwable) {} }
        // 256 KiB read buffer
        request.read(ByteBuffer.allocateDirect(256 * 1024))
    }

    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
        try {
            // flip() turns the buffer from Cronet's writes to our reads: the position goes to 0
            // and the limit to the number of bytes received.
            byteBuffer.flip()
            val chunk = ByteArray(byteBuffer.remaining())
            byteBuffer.get(chunk)
            fileOutputStream.element?.write(chunk)
            bytesWritten.element += chunk.size
            val now = SystemClock.uptimeMillis()
            // Example: after a report at 1000 ms, a chunk at 1050 ms is not reported and one at
            // 1120 ms is.
            onProgress?.let { progress ->
                // Report progress at most every 100 ms
                if (now - lastProgressAt.element >= 100L) {
                    lastProgressAt.element = now
                    try { progress.invoke(bytesWritten.element, totalBytes.element) } catch (_: Throwable) {}
                }
            }
            // clear() restores the full 256 KiB capacity so the same buffer is refilled by the
            // next read.
            byteBuffer.clear()
            request.read(byteBuffer)
        } catch (e: Exception) {
            // The stream is nulled after closing so that no later callback writes to or closes it
            // again.
            fileOutputStream.element?.close()
            fileOutputStream.element = null
            client.activeRequests.remove(request)
            client.executorQueueDepth.decrementAndGet()
            targetFile.delete()
            completed = true
            request.cancel()
            continuation.resumeWith(Result.failure(ApiException(-1, "Failed to write", e)))
        }
    }

    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
        client.activeRequests.remove(request)
        client.executorQueueDepth.decrementAndGet()
        try {
            fileOutputStream.element?.flush()
            fileOutputStream.element?.close()
            // The result is the count actually written, so it is meaningful even when totalBytes
            // is -1.
            continuation.resumeWith(Result.success(bytesWritten.element))
        } catch (e: Exception) {
            continuation.resumeWith(Result.failure(ApiException(-1, "Failed to finalize", e)))
        }
    }

    /**
     * Reached when the request was cancelled by something other than this callback.
     */
    override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
        // Already untracked and resumed by the path that called cancel().
        if (completed) return
        client.activeRequests.remove(request)
        client.executorQueueDepth.decrementAndGet()
        fileOutputStream.element?.close()
        targetFile.delete()
        continuation.resumeWith(Result.failure(ApiException(-1, "Download cancelled")))
    }
}
