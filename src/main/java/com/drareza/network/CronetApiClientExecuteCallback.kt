/*
 * Collects a Cronet response body in memory and resumes the continuation with an ApiResponse
 * holding the status, the UTF-8 body and the headers. Reads reuse one 32 KiB direct buffer across
 * onReadCompleted calls. Reading stops once more than 8 MiB has been collected, and onSucceeded
 * rejects bodies above 4 MiB. When this callback cancels the request itself, it stores the reason
 * in pendingFailure for onCanceled to report. Each terminal callback removes the request from
 * activeRequests and decrements executorQueueDepth.
 */
package com.drareza.network

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/** UrlRequest.Callback for executeRequest(). Buffers response body in memory. */
internal class CronetApiClientExecuteCallback(
    private val url: String,
    private val responseBuffer: ByteArrayOutputStream,
    private val continuation: Continuation<ApiResponse>,
    private val client: CronetApiClient,
) : UrlRequest.Callback() {

    /** Failure to report from onCanceled when this callback cancels the request itself. */
    @Volatile
    private var pendingFailure: ApiException? = null

    override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
        client.activeRequests.remove(request)
        client.executorQueueDepth.decrementAndGet()
        // The raw error message is also passed to cronetManager before the caller is resumed.
        client.cronetManager.notifyResolveFailure(error.message)
        continuation.resumeWith(Result.failure(ApiException(info?.httpStatusCode ?: -1, client.userFriendlyMessage(error), error)))
    }

    override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) = request.followRedirect()

    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
        // 32 KiB read buffer
        request.read(ByteBuffer.allocateDirect(32 * 1024))
    }

    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
        try {
            byteBuffer.flip()
            val chunk = ByteArray(byteBuffer.remaining())
            byteBuffer.get(chunk)
            responseBuffer.write(chunk)
            // Abort bodies larger than 8 MiB
            if (responseBuffer.size() > 8L * 1024 * 1024) {
                pendingFailure = ApiException(-1, "Response too large")
                request.cancel()
                return
            }
            byteBuffer.clear()
            request.read(byteBuffer)
        } catch (e: OutOfMemoryError) {
            pendingFailure = ApiException(-1, "Out of memory reading response")
            request.cancel()
        }
    }

    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
        client.activeRequests.remove(request)
        client.executorQueueDepth.decrementAndGet()
        // Refuse to hand bodies larger than 4 MiB to the parser
        if (responseBuffer.size() > 4 * 1024 * 1024) {
            continuation.resumeWith(Result.failure(ApiException(info.httpStatusCode, "Response too large for parsing")))
            return
        }
        val body = responseBuffer.toString("UTF-8")
        // Non-2xx statuses also resume as success, so the status check falls to whoever receives
        // the ApiResponse.
        if (info.httpStatusCode in 200..299) continuation.resumeWith(Result.success(ApiResponse(info.httpStatusCode, body, info.allHeaders)))
        else continuation.resumeWith(Result.success(ApiResponse(info.httpStatusCode, body, info.allHeaders)))
    }

    override fun onCanceled(request: UrlRequest, info: UrlResponseInfo?) {
        client.activeRequests.remove(request)
        client.executorQueueDepth.decrementAndGet()
        // With no pendingFailure, the cancellation came from outside this callback.
        continuation.resumeWith(Result.failure(pendingFailure ?: ApiException(-1, "Request cancelled")))
    }
}
