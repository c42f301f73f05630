/*
 * Downloads an update file by trying each distinct non-blank URL in order, up to three attempts
 * per URL, and returns true on the first non-empty result. Before any download, it queues one HEAD
 * warmup per distinct host through the CronetManager. Progress reaches onStage as whole percents
 * from 0 to 100. Failures are logged and reported to the manager, and every URL is tried before it
 * returns false.
 */
package app.update

import android.util.Log
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.CronetManager
import com.drareza.network.RequestPriority
import java.io.File
import java.net.URI
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

object ApkDownloader {
    
    /**
     * Download APK with retry logic and host warmup
     */
    suspend fun downloadWithRetries(
        apiClient: CronetApiClient,
        manager: CronetManager,
        urls: List<String>,
        targetFile: File,
        onStage: ((Int) -> Unit)?
    ): Boolean {
        // distinct keeps the first occurrence, so the URL order set by the caller is kept.
        val trimmedUrls = urls
            .filter { !it.isBlank() }
            .distinct()
        
        if (trimmedUrls.isEmpty()) {
            return false
        }
        
        // Queue a warmup request for each distinct host
        val warmupSet = HashSet<String>()
        for (rawUrl in trimmedUrls) {
            try {
                val uri = URI(rawUrl)
                // A URL that parses but has no host gets no warmup, yet it is still tried for
                // download.
                val host = uri.host ?: continue
                // add returns false for a host already seen, so a.example/x and a.example/y warm
                // that host only once.
                if (warmupSet.add(host)) {
                    val scheme = uri.scheme ?: "https"
                    manager.warmupHead("$scheme://$host/")
                    Log.i("UpdateApkDownloader", "Update host warmup queued: $host")
                }
            } catch (error: Exception) {
                Log.w("UpdateApkDownloader", "Update host warmup skipped for $rawUrl: ${error.message}")
            }
        }
        
        // Try each URL with retries
        for (url in trimmedUrls) {
            // repeat is inline, so the return true inside it leaves downloadWithRetries itself.
            repeat(3) { attempt ->
                try {
                    // Deletes any leftover file from an earlier attempt so that the size check
                    // below judges only this attempt.
                    if (targetFile.exists()) {
                        targetFile.delete()
                    }
                    Log.i("UpdateApkDownloader", "Download attempt ${attempt + 1}/3 url=$url")
                    onStage?.invoke(0)
                    // Starting at -1 means the first callback is always passed on, even a 0 that
                    // repeats the onStage(0) above.
                    val lastStage = Ref.IntRef().apply { element = -1 }
                    
                    val bytes = apiClient.downloadToFile(
                        url,
                        targetFile,
                        priority = RequestPriority.UPDATE_DOWNLOAD,
                        // Progress as a whole percent, passed on when it changes (an R8 lambda class,
                        // app.browse.VodScreenLambda kind 1, in the compiled form).
                        onProgress = { done, total ->
                            if (total > 0L) {
                                // For example, done 512 of total 2048 gives 25, and every further
                                // byte inside that percent is dropped. An unknown total (0 or
                                // less) reports nothing.
                                val stage = (done * 100 / total).toInt()
                                if (stage != lastStage.element) {
                                    lastStage.element = stage
                                    onStage?.invoke(stage)
                                }
                            }
                        },
                    )
                    
                    // A download counts only if the byte count, the file's existence and its
                    // length all agree that data arrived.
                    if (bytes <= 0L || !targetFile.exists() || targetFile.length() <= 0L) {
                        Log.w("UpdateApkDownloader", "Empty download from $url (bytes=$bytes)")
                        // Continue to next attempt
                    } else {
                        onStage?.invoke(100)
                        Log.i("UpdateApkDownloader", "Download OK: ${targetFile.length()} bytes from $url")
                        return true
                    }
                } catch (error: ApiException) {
                    Log.e("UpdateApkDownloader", "Download failed attempt ${attempt + 1} url=$url: ${error.message}")
                    // Both failure kinds report the error message to the manager, and then the
                    // loop carries on with the retry delay.
                    manager.notifyResolveFailure(error.message)
                } catch (error: Exception) {
                    Log.e("UpdateApkDownloader", "Download failed attempt ${attempt + 1} url=$url", error)
                    manager.notifyResolveFailure(error.message)
                }
                
                // Waits 2 s after the first failed attempt and 4 s after the second, with no wait
                // after the third, so the next URL starts at once.
                if (attempt < 2) {
                    delay(2000L * (attempt + 1))
                }
            }
        }
        return false
    }
}
