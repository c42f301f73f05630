/*
 * Streams a download to disk through Cronet callbacks. A 2xx response opens the file stream in the
 * shared reference and starts a read loop over one 64 KiB direct buffer. Each chunk is written to
 * the file as it arrives. Each terminal callback closes the stream and resumes the caller, which
 * gets true only from onSucceeded. Failure, cancellation and write errors all resume false instead
 * of throwing.
 */
package app.update

import android.util.Log
import com.drareza.network.CronetManager
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/** [UrlRequest.Callback] that streams the response body to [file]. */
class FileDownloadCallback(
    private val continuation: Continuation<Boolean>,
    private val fileRef: Ref.ObjectRef<FileOutputStream?>,
    private val file: File,
    private val manager: CronetManager
) : UrlRequest.Callback() {

    override fun onRedirectReceived(
        request: UrlRequest,
        info: UrlResponseInfo,
        newLocationUrl: String
    ) {
        request.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
        if (info.httpStatusCode in 200..299) {
            // The stream is opened only after a 2xx status, so other responses never create or
            // truncate the file. It is held in fileRef so the terminal callbacks can close it.
            fileRef.element = FileOutputStream(file)
            request.read(ByteBuffer.allocateDirect(65_536))
        } else {
            Log.e("UpdateChecker", "Download HTTP ${info.httpStatusCode}")
            // onCanceled resumes false; the stream is still null, so its close is a no-op.
            request.cancel()
        }
    }

    override fun onReadCompleted(
        request: UrlRequest,
        info: UrlResponseInfo,
        byteBuffer: ByteBuffer
    ) {
        byteBuffer.flip()
        val bytes = ByteArray(byteBuffer.remaining())
        byteBuffer.get(bytes)
        try {
            fileRef.element?.write(bytes)
        } catch (e: Exception) {
            // A write error cancels the request, so onCanceled closes the stream and resumes
            // false. The return stops another read from being issued on the cancelled request.
            request.cancel()
            return
        }
        byteBuffer.clear()
        request.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
        // Errors from close are ignored, so success is reported even if closing fails.
        try { fileRef.element?.close() } catch (_: Exception) {}
        continuation.resume(true)
    }

    override fun onFailed(request: UrlRequest, info: UrlResponseInfo, error: CronetException) {
        try { fileRef.element?.close() } catch (_: Exception) {}
        Log.e("UpdateChecker", "Cronet download failed: ${error.message}")
        manager.notifyResolveFailure(error.message)
        // Unlike the buffered callback, a Cronet failure resumes false rather than rethrowing the
        // error.
        continuation.resume(false)
    }

    override fun onCanceled(request: UrlRequest, info: UrlResponseInfo) {
        try { fileRef.element?.close() } catch (_: Exception) {}
        continuation.resume(false)
    }
}
