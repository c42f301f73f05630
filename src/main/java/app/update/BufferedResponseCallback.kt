/*
 * Cronet drives these callbacks in sequence. A 200 response starts a read loop over one 16 KiB
 * direct buffer, and each chunk is appended to the shared byte stream. The request then ends in
 * one terminal callback, which resumes the suspended caller. Any non-200 status cancels the
 * request, so the caller gets null rather than an exception.
 */
package app.update

import android.util.Log
import com.drareza.network.CronetManager
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * [UrlRequest.Callback] that buffers the whole response body and resumes [continuation]
 * with the decoded UTF-8 string (or null), or with the Cronet error on failure.
 */
class BufferedResponseCallback(
    private val url: String,
    private val continuation: Continuation<String?>,
    private val buffer: ByteArrayOutputStream,
    private val manager: CronetManager
) : UrlRequest.Callback() {

    override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
        request.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
        if (info.httpStatusCode == 200) {
            // Only status 200 reads the body; every other code, including other 2xx codes, goes to
            // the cancel branch.
            request.read(ByteBuffer.allocateDirect(16_384))
        } else {
            Log.e("UpdateChecker", "HTTP ${info.httpStatusCode} from $url")
            // Cancelling leads Cronet to onCanceled, which resumes the caller with null.
            request.cancel()
        }
    }

    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
        // Flip switches the buffer from Cronet's writes to our reads; clear then resets it for
        // reuse. The next read is required, since Cronet only reaches onSucceeded after a read
        // finds the end of the body.
        byteBuffer.flip()
        val bytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(bytes)
        buffer.write(bytes)
        byteBuffer.clear()
        request.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
        // Decoding once over the whole body keeps multi-byte UTF-8 characters intact even when
        // they are split across chunks.
        continuation.resume(buffer.toString(StandardCharsets.UTF_8.name()))
    }

    override fun onFailed(request: UrlRequest, info: UrlResponseInfo, error: CronetException) {
        Log.e("UpdateChecker", "Cronet request failed: ${error.message}")
        // The manager is told of the failure before the caller resumes with the exception.
        manager.notifyResolveFailure(error.message)
        continuation.resumeWithException(error)
    }

    override fun onCanceled(request: UrlRequest, info: UrlResponseInfo) {
        continuation.resume(null)
    }
}
