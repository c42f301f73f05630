/*
 * Loads bitmaps by URL through two cache levels: an in-memory LRU and files in an app cache
 * directory, both keyed by the MD5 hex of the URL. getImage checks memory and then disk. On a miss
 * it goes to fetchImage, which shares one async load per key, run in the loader's own IO scope.
 * loadBitmap checks disk again, then downloads under a semaphore or, on old builds with the legacy
 * preference on, one at a time behind diskMutex. A heap check at 65% of max memory stops memory
 * caching and blocks new network loads, and every started job is tracked so cancelLoaderJobs can
 * cancel it.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import android.util.LruCache
import app.catalog.DeviceUtil
import util.unsafeLazy
import com.drareza.network.CronetManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext

class CronetImageLoader(
    private val context: Context,
    internal val cronet: CronetManager
) {
    /**
     * Built by createLruCache on first use; its size unit is kilobytes, matching sizeOf.
     */
    @get:JvmName("memoryCacheLazy")
    private val memoryCache: LruCache<String, Bitmap> by unsafeLazy { createLruCache() }
    private val cacheDirLazy: File by unsafeLazy { createCacheDir() }
    /**
     * One permit when DeviceUtil reports legacy slow mode or a restricted device, two otherwise;
     * this only limits downloads in the non-legacy branch of loadBitmap.
     */
    private val requestSemaphore = Semaphore(if (DeviceUtil.isLegacySlowMode(context) || DeviceUtil.isRestrictedDevice()) 1 else 2)

    private val diskMutex = Mutex()
    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
     */
    private val bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565
    /**
     * SupervisorJob keeps one failed load from cancelling the scope or the other loads in it.
     */
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO
    )
    /**
     * Holds shared loads, preload jobs and trim jobs while they run; each removes itself on
     * completion.
     */
    private val loaderJobs: MutableSet<Job> = Collections.synchronizedSet(LinkedHashSet())
    /**
     * One Deferred per cache key while its load runs, so callers asking for the same URL await the
     * same work.
     */
    private val inFlightRequests = ConcurrentHashMap<String, Deferred<Bitmap?>>()
    private val fetchMutex = Mutex()

    /**
     * Counts finished downloads; incremented under synchronized(this) so each download gets a
     * distinct number for the every-20th trim check.
     */
    private var loadCount = 0

    private fun createLruCache(): LruCache<String, Bitmap> {

        val maxSize = Runtime.getRuntime().maxMemory()
        // Example: a 512 MB max heap gives 524288 KB, and 10% of that is 52428 KB, which the next
        // line caps at 32768 KB.
        var cacheSize = (maxSize / 1024 * 0.10).toInt()

        cacheSize = cacheSize.coerceAtMost(32 * 1024)

        return object : LruCache<String, Bitmap>(cacheSize) {

            override fun sizeOf(key: String, value: Bitmap): Int {
                // Example: a 100x100 RGB_565 bitmap is 20000 bytes, counted as 19 KB; the floor of
                // 1 keeps tiny bitmaps from costing nothing.
                return (value.byteCount / 1024).coerceAtLeast(1)
            }
        }
    }

    private fun createCacheDir(): File {

        val dir = File(context.cacheDir, "drareza_image_cache")

        if (!dir.exists()) {
            dir.mkdirs()
        }

        return dir
    }

    /**
     * Recreates the directory if it was removed after the lazy value was made.
     */
    fun getCacheDir(): File {
        val dir = cacheDirLazy
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    fun getMemoryCache(): LruCache<String, Bitmap> = memoryCache

    /**
     * Only checks presence, so a file that will not decode still counts as cached.
     */
    fun isCached(url: String): Boolean {
        if (url.isBlank()) return false
        val key = md5Hex(url)
        if (memoryCache.get(key) != null) return true
        val file = File(getCacheDir(), key)
        return file.exists()
    }

    suspend fun getImage(
        url: String,
        width: Int?,
        height: Int?
    ): Bitmap? {

        val key = md5Hex(url)

        memoryCache.get(key)?.let { return it }

        // Checked after the memory hit so a cancelled caller stops before any disk or network
        // work.
        coroutineContext.ensureActive()

        val diskFile = File(getCacheDir(), key)

        if (diskFile.exists()) {

            // If the disk file decodes to null it is deleted and the image is fetched again.
            return withContext(Dispatchers.IO) {
                val bitmap = decodeSampled(diskFile, width, height)
                if (bitmap != null) {
                    if (!isMemoryLow()) {
                        memoryCache.put(key, bitmap)
                    }
                    bitmap
                } else {
                    diskFile.delete()
                    fetchImage(url, key, width, height)
                }
            }
        }

        return fetchImage(url, key, width, height)
    }

    private suspend fun fetchImage(url: String, key: String, width: Int?, height: Int?): Bitmap? {
        // Throws rather than returning null; loadBitmapSafely and preloadImage turn this into null
        // or a log line.
        if (isMemoryLow()) {
            memoryCache.evictAll()
            val runtime = Runtime.getRuntime()
            val used = runtime.totalMemory() - runtime.freeMemory()
            val usedMB = used / (1024 * 1024)
            val maxMB = runtime.maxMemory() / (1024 * 1024)
            val pct = used * 100 / runtime.maxMemory()
            val details = "heap ${usedMB}MB/${maxMB}MB (${pct}%)"
            Log.w("CronetImageLoader", "Memory guard: $details \u2014 skipping network image load")
            Log.w("IMAGE_TRACE", if (details.isBlank()) "MEMORY_GUARD" else "MEMORY_GUARD | $details")
            throw IllegalStateException("Memory guard: $details \u2014 skipping image load")
        }

        // The memory recheck, the in-flight lookup and the insert all happen under one lock, so
        // two callers for the same key never start two downloads; the recheck catches a load that
        // finished after getImage looked.
        val deferred: Deferred<Bitmap?> = fetchMutex.withLock {
            memoryCache.get(key)?.let { cached ->
                return@withLock CompletableDeferred(cached)
            }

            val existing = inFlightRequests[key]
            if (existing != null) {
                return@withLock existing
            }

            // Runs in the loader's scope, not the caller's, so one caller cancelling its await
            // does not stop the shared load; an exception from loadBitmap reaches every awaiter.
            val d = scope.async {
                loadBitmap(url, key, width, height)
            }
            loaderJobs.add(d)
            inFlightRequests[key] = d
            // remove(key, d) clears the entry only while it still maps to this Deferred.
            d.invokeOnCompletion {
                loaderJobs.remove(d)
                inFlightRequests.remove(key, d)
            }
            d
        }

        return deferred.await()
    }

    private suspend fun loadBitmap(
        url: String,
        key: String,
        width: Int?,
        height: Int?
    ): Bitmap? {

        // Disk is checked again because another load may have written the file since getImage
        // looked; a decode exception deletes the file, and a null result falls through to a fresh
        // download.
        val diskFile = File(getCacheDir(), key)

        if (diskFile.exists()) {
            try {
                val bitmap = decodeSampled(diskFile, width, height)
                if (bitmap != null) {
                    if (!isMemoryLow()) {
                        memoryCache.put(key, bitmap)
                    }
                    return bitmap
                }
            } catch (_: Exception) {
                diskFile.delete()
            }
        }

        coroutineContext.ensureActive()

        val prefs = context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        // Old devices in legacy slow mode download one at a time behind a mutex, with a pause
        return if (Build.VERSION.SDK_INT > 25 || !prefs.getBoolean("legacy_slow_mode_enabled", true)) {
            val waitDetail = "url=${url.take(48)} permits=${requestSemaphore.availablePermits}"
            Log.i("IMAGE_TRACE", if (waitDetail.isBlank()) "SEMAPHORE_WAIT" else "SEMAPHORE_WAIT | $waitDetail")
            // Acquired before the try, so the finally releases only a permit this call actually
            // holds.
            requestSemaphore.acquire()
            try {
                val acquiredDetail = "url=${url.take(48)} permits=${requestSemaphore.availablePermits}"
                Log.i("IMAGE_TRACE", if (acquiredDetail.isBlank()) "SEMAPHORE_ACQUIRED" else "SEMAPHORE_ACQUIRED | $acquiredDetail")
                downloadAndCache(url, key, width, height)
            } finally {
                requestSemaphore.release()
            }
        } else {
            // The mutex serializes downloads across all keys; the 800 ms pause happens inside the
            // lock, so downloads are spaced apart.
            diskMutex.withLock {
                val delayMs = if (DeviceUtil.isLegacySlowMode(context)) 800L else 0L
                if (delayMs > 0) delay(delayMs)
                downloadAndCache(url, key, width, height)
            }
        }
    }

    /**
     * Any exception, including the memory guard and decode failure, becomes null.
     */
    suspend fun loadBitmapSafely(
        url: String,
        width: Int,
        height: Int
    ): Bitmap? {
        return try {
            getImage(url, width, height)
        } catch (e: Exception) {
            null
        }
    }

    private fun isMemoryLow(): Boolean {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        val max = runtime.maxMemory()
        // Example: with a 256 MB max heap, memory counts as low once more than about 166 MB is
        // used.
        return used > (max * 65 / 100)
    }

    private fun decodeSampled(
        file: File,
        width: Int?,
        height: Int?
    ): Bitmap? {

        val opts = BitmapFactory.Options()
        // This first pass reads only the dimensions into outWidth and outHeight.
        opts.inJustDecodeBounds = true

        BitmapFactory.decodeFile(file.absolutePath, opts)

        val actualW = opts.outWidth
        val actualH = opts.outHeight

        if (width != null && height != null) {
            // A size mismatch is only logged; the bitmap is not scaled to the requested size.
            if (actualW != width || actualH != height) {
                Log.e("CronetImageLoader", "CDN image size mismatch (disk): got ${actualW}x${actualH}, expected ${width}x${height}")
            }
        }

        val targetW = width ?: 1280
        val targetH = height ?: 1280

        var sample = 1

        // Sampling applies only when a dimension is missing. Example: a 5000x3000 image with 1280
        // targets halves to 2500x1500, which fits both targets, so sample becomes 2; 1250x750
        // fails the test, so it stops at 2.
        if (width == null || height == null) {
            if (opts.outHeight > targetH || opts.outWidth > targetW) {
                val halfH = opts.outHeight / 2
                val halfW = opts.outWidth / 2
                while ((halfH / sample) >= targetH && (halfW / sample) >= targetW) {
                    sample *= 2
                }
            }
        }

        val opts2 = BitmapFactory.Options()
        opts2.inSampleSize = sample
        opts2.inPreferredConfig = bitmapConfig

        return BitmapFactory.decodeFile(file.absolutePath, opts2)
    }

    private suspend fun downloadAndCache(
        url: String,
        key: String,
        width: Int?,
        height: Int?
    ): Bitmap? {

        val fetchStart = System.currentTimeMillis()
        val startDetail = "url=${url.take(80)} permits=${requestSemaphore.availablePermits}"
        Log.i("IMAGE_TRACE", if (startDetail.isBlank()) "GET_BYTES_START" else "GET_BYTES_START | $startDetail")
        // Network failures from getBytes propagate out of this method.
        val bytes = withContext(Dispatchers.IO) { cronet.getBytes(url) }

        // Bytes are written to a .tmp name first, so the final name that getImage and isCached
        // check appears only through the rename.
        val tempFile = File(getCacheDir(), "$key.tmp")

        FileOutputStream(tempFile).use { fos ->
            fos.write(bytes)
        }

        val bitmap = decodeSampled(tempFile, width, height)
            ?: throw IllegalStateException("Image decode failed: $url")

        val finalFile = File(getCacheDir(), key)
        tempFile.renameTo(finalFile)

        val count = synchronized(this) { ++loadCount }
        if (count % 20 == 0) {
            // The trim runs in the loader scope and is tracked so cancelLoaderJobs can stop it.
            val job = scope.launch { trimDiskCache() }
            loaderJobs.add(job)
            job.invokeOnCompletion { loaderJobs.remove(job) }
        }

        if (!isMemoryLow()) {
            memoryCache.put(key, bitmap)
        }

        val elapsed = System.currentTimeMillis() - fetchStart
        val okDetail = "${bytes.size}B ${elapsed}ms url=${url.take(48)}"
        Log.i("IMAGE_TRACE", if (okDetail.isBlank()) "GET_BYTES_OK" else "GET_BYTES_OK | $okDetail")

        return bitmap
    }

    /**
     * When the total is over 200 MB, deletes the oldest quarter of the files by lastModified,
     * rounded down (10 files gives 2), in one pass even if the total is still over the limit
     * afterwards; all exceptions are ignored.
     */
    private fun trimDiskCache() {

        try {

            val files = getCacheDir().listFiles() ?: return

            var total = 0L
            for (f in files) total += f.length()
            val maxBytes = 200L * 1024L * 1024L // 200 MB

            if (total <= maxBytes) return

            val sorted = files.sortedBy { it.lastModified() }
            val toDelete = sorted.take(files.size / 4)

            for (f in toDelete) f.delete()

        } catch (_: Exception) {
        }
    }

    companion object {
    /**
     * Gives 32 lower-case hex characters, used both as the memory cache key and as the disk file
     * name.
     */
    fun md5Hex(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val bytes = md.digest(input.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }
    }

    /**
     * In-flight entries are removed and cancelled first, then every tracked job; awaiters of a
     * cancelled Deferred get a CancellationException, and the scope stays active for new loads.
     */
    fun cancelLoaderJobs() {
        val deferredsToCancel: List<Deferred<Bitmap?>>
        val jobsToCancel: List<Job>

        val dKeySet = inFlightRequests.keys
        deferredsToCancel = dKeySet.mapNotNull { inFlightRequests.remove(it) }

        for (d in deferredsToCancel) {
            d.cancel()
        }

        synchronized(loaderJobs) {
            jobsToCancel = loaderJobs.toList()
        }

        for (j in jobsToCancel) {
            j.cancel()
        }
    }

    fun clearMemoryCache() {
        memoryCache.evictAll()
    }

    /**
     * Deletes every file in the directory, including .tmp files still being written.
     */
    fun clearDiskCache() {
        memoryCache.evictAll()
        val files = getCacheDir().listFiles() ?: return
        for (f in files) f.delete()
    }

    fun startPreloads(urls: List<String>) {
        val prefs = context.getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        // The value limits how many URLs are preloaded, not how many load at once.
        val parallelism = if (Build.VERSION.SDK_INT > 25 || !prefs.getBoolean("legacy_slow_mode_enabled", true)) 4 else 1
        startPreloads(urls, parallelism)
    }

    private fun startPreloads(urls: List<String>, parallelism: Int) {

        // Blank URLs are dropped, duplicates removed keeping first order, and only the first
        // parallelism URLs are kept; the job then loads them one after another.
        val normalized = urls
            .filter { it.isNotBlank() }

        val unique = normalized.distinct()
        val limited = unique.take(parallelism)

        if (limited.isEmpty()) return

        val job = scope.launch {

            for (url in limited) {
                preloadImage(url, null, null)
            }
        }

        loaderJobs.add(job)

        job.invokeOnCompletion { loaderJobs.remove(job) }
    }

    /**
     * Loads a guide logo in [scope] (the guide's): [onLoaded] gets the url and its bitmap, or null
     * when it fails, in that scope.
     */
    fun loadLogo(scope: CoroutineScope, url: String, width: Int, height: Int, onLoaded: (String, Bitmap?) -> Unit) {
        scope.launch { onLoaded(url, loadBitmapSafely(url, width, height)) }
    }

    suspend fun preloadImage(
        url: String,
        width: Int?,
        height: Int?
    ) {
        val key = md5Hex(url)
        // Skips a memory hit before calling getImage; failures are only logged at debug level.
        if (memoryCache.get(key) != null) return
        try {
            getImage(url, width, height)
        } catch (e: Exception) {
            android.util.Log.d("CronetImageLoader", "Preload failed: $url", e)
        }
    }
}
