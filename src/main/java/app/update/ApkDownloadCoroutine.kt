/*
 * Downloads the update APK with Cronet and hands it to UpdateChecker. download() picks candidate
 * URLs from the pending update, falling back to initialUrl. It then tries each distinct URL up to
 * three times. For each attempt a FileDownloadCallback resumes the suspended coroutine with true
 * or false, and the first success ends all attempts. The outcome is posted to updater.mainHandler.
 */
package app.update

import android.os.Environment
import android.util.Log
import com.drareza.network.CronetManager
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import org.chromium.net.UrlRequest

internal class ApkDownloadCoroutine(
    private val updater: UpdateChecker,
    private val initialUrl: String,
    private val cronetManager: CronetManager,
) {

suspend fun download() {
        val context = updater.appContext
        val outputDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: context.cacheDir
        val outputFile = File(outputDir, "DrareZa_update.apk")
        // Removes a file from an earlier run so the new download starts on a fresh file.
        if (outputFile.exists()) outputFile.delete()

        // The null check, the load and the read all happen under the same lock, so a concurrent
        // load cannot interleave between them.
        val info = synchronized(updater.syncLock) {
            if (updater.pendingUpdate == null) updater.loadPendingUpdate2()
            updater.pendingUpdate
        }
        val urls = if (info != null) {
            listOfNotNull(info.downloadUrl, info.versionName)
                .takeIf { it.isNotEmpty() }
                ?: listOf(initialUrl)
        } else {
            listOf(initialUrl)
        }
        UpdateChecker.warmupUpdateHosts(cronetManager, urls)

        // Up to three attempts per URL until one download succeeds.
        var downloaded = false
        for (url in urls.distinct()) {
            if (downloaded) break
            repeat(3) { attempt ->
                if (!downloaded) {
                    // Suspends until the callback resumes with the attempt's result. A failure to
                    // build or start the request counts as a failed attempt.
                    val ok = suspendCancellableCoroutine<Boolean> { cont ->
                        val callback = FileDownloadCallback(
                            continuation = cont,
                            fileRef = Ref.ObjectRef<FileOutputStream?>(),
                            file = outputFile,
                            manager = cronetManager,
                        )
                        try {
                            val urlRequest = cronetManager
                                .newUrlRequestBuilder(url, callback, cronetManager.executor)
                                .let { cronetManager.addAppIdentityHeaders(it) }
                                .setPriority(UrlRequest.Builder.REQUEST_PRIORITY_HIGHEST)
                                .build()
                            urlRequest.start()
                            // Cancelling the coroutine cancels the in-flight request.
                            cont.invokeOnCancellation { urlRequest.cancel() }
                        } catch (e: Exception) {
                            Log.e("UpdateChecker", "Failed to create download request", e)
                            cont.resume(false)
                        }
                    }
                    if (ok) {
                        downloaded = true
                    } else {
                        cronetManager.notifyResolveFailure("retry attempt ${attempt + 1}")
                        if (attempt < 2) {
                            // Backoff grows per attempt: 2000 ms after the first failure, 4000 ms
                            // after the second, and none after the third.
                            delay((attempt + 1) * 2000L)
                        }
                    }
                }
            }
        }

        // The file must also exist and be non-empty, not merely be reported as downloaded.
        val success = downloaded && outputFile.exists() && outputFile.length() > 0L
        if (success) updater.mainHandler.post { updater.installApk(outputFile) }
        else updater.mainHandler.post { updater.showToast("Download failed — check your connection") }
    }
}
