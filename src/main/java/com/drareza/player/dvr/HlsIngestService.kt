/*
 * Runs a foreground Android service that records a live HLS stream into a rolling local cache. It
 * does this by polling the remote playlist, downloading the newest segments into a per-stream
 * folder under the app cache, and handing each file to a local playlist generator. onStartCommand
 * checks the extras and enters the foreground before startIngesting creates the parser, downloader
 * and generator and launches the polling coroutine. stopIngesting undoes that in order: it clears
 * the flag, cancels the job, finalizes the playlist and drops the components. The companion holds
 * static helpers and the buffer length in seconds, which the loop writes and any caller can read.
 */
package com.drareza.player.dvr

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.drareza.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File

class HlsIngestService : Service() {

    companion object {
        private const val TAG = "HlsIngestService"
        /**
         * The same id is used by startForeground and updateNotification, so each status update
         * replaces the foreground notification instead of adding a new one.
         */
        private const val NOTIFICATION_ID = 7559
        private const val CHANNEL_ID = "dvr_channel"
        private const val CHANNEL_NAME = "DVR Recording"

        const val EXTRA_STREAM_URL = "stream_url"
        const val EXTRA_STREAM_ID = "stream_id"
        const val ROLLING_WINDOW_SECONDS = 30 * 3

        fun start(context: Context, streamUrl: String, streamId: String) {
            // DVR feature disabled in this build.
            Log.w(TAG, "DVR is disabled in this build")
        }

        /**
         * stopService leads to onDestroy, which runs stopIngesting and cancels the coroutine
         * scope.
         */
        fun stop(context: Context) {
            val intent = Intent(context, HlsIngestService::class.java)
            context.stopService(intent)
        }

        /**
         * Deletes the whole DVR cache directory, logging its size first.
         */
        fun clearAllDvrCache(context: Context) {
            try {
                // This is the parent of the per-stream folders that startIngesting creates, so
                // every stream's cache is included.
                val dvrDir = File(context.cacheDir, "dvr")
                if (dvrDir.exists()) {
                    var totalSize = 0L
                    var fileCount = 0
                    var tsCount = 0
                    
                    // Calculate totals BEFORE deletion
                    dvrDir.walkTopDown().forEach { file ->
                        if (file.isFile) {
                            val size = file.length()
                            totalSize += size
                            fileCount++
                            if (file.extension == "ts") {
                                tsCount++
                            }
                        }
                    }
                    
                    // For example, 52428800 bytes gives 50.00 MB; the "Freed" line reuses this
                    // figure even if some deletes fail.
                    val totalMB = totalSize / (1024.0 * 1024.0)
                    
                    Log.e(TAG, "=== DVR CACHE STATS BEFORE CLEANUP ===")
                    Log.e(TAG, "  Total size: ${String.format("%.2f", totalMB)} MB")
                    Log.e(TAG, "  Total files: $fileCount")
                    Log.e(TAG, "  TS segments: $tsCount")
                    Log.e(TAG, "  Cache path: ${dvrDir.absolutePath}")
                    
                    // Delete everything
                    var deletedCount = 0
                    // walkBottomUp visits children before their parent, so each directory is
                    // already empty when delete is called on it, and dvrDir comes last.
                    // deletedCount includes directories as well as files.
                    dvrDir.walkBottomUp().forEach { file ->
                        if (file.delete()) {
                            deletedCount++
                        } else if (file.exists()) {
                            Log.w(TAG, "  Failed to delete: ${file.name}")
                        }
                    }
                    
                    Log.e(TAG, "=== DVR CACHE CLEARED ===")
                    Log.e(TAG, "  Deleted: $deletedCount files/dirs")
                    Log.e(TAG, "  Freed: ${String.format("%.2f", totalMB)} MB")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error clearing DVR cache", e)
            }
        }

        /**
         * Volatile because the ingest coroutine writes it on an IO thread while
         * getCurrentBufferSeconds may be called from any thread. Because it lives in the
         * companion, it is not tied to one service instance.
         */
        @Volatile
        private var currentBufferSeconds = 0

        fun getCurrentBufferSeconds(): Int = currentBufferSeconds

        /**
         * The path matches the folder layout used by startIngesting. It returns null until the
         * generator has written local.m3u8.
         */
        fun getLocalManifestUri(context: Context, streamId: String): String? {
            val dvrDir = File(context.cacheDir, "dvr/$streamId")
            val manifestFile = File(dvrDir, "local.m3u8")
            return if (manifestFile.exists()) "file://" + manifestFile.absolutePath else null
        }
    }

    /**
     * Lets in-process clients that bind to the service reach the running instance directly.
     */
    inner class LocalBinder : Binder() {
        val service: HlsIngestService
            get() = this@HlsIngestService
    }

    private val binder = LocalBinder()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.IO suits the
     * blocking network and file work in the loop.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var pollingJob: Job? = null
    private var currentStreamUrl: String? = null
    private var currentStreamId: String? = null
    private var isIngesting = false

    // Components
    private var manifestParser: HlsManifestParser? = null
    private var segmentDownloader: SegmentDownloader? = null
    private var playlistGenerator: LocalPlaylistGenerator? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "=== DVR SERVICE CREATED ===")
        createNotificationChannel()
    }

    override fun onDestroy() {
        Log.i(TAG, "=== DVR SERVICE DESTROYED ===")
        stopIngesting()
        serviceScope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val streamUrl = intent?.getStringExtra(EXTRA_STREAM_URL)
        val streamId = intent?.getStringExtra(EXTRA_STREAM_ID)

        // A system restart under START_STICKY delivers a null intent, so it also ends here and the
        // service stops itself.
        if (streamUrl.isNullOrBlank() || streamId.isNullOrBlank()) {
            Log.e(TAG, "Missing stream URL or ID, stopping service")
            stopSelf()
            return START_NOT_STICKY
        }

        // Start foreground notification
        val notification = createNotification("Initializing...")
        // Entered before any work starts, so the service runs as a foreground service while it
        // ingests.
        startForeground(NOTIFICATION_ID, notification)

        // Start ingesting
        if (isIngesting && currentStreamId != streamId) {
            stopIngesting()
        }

        currentStreamUrl = streamUrl
        currentStreamId = streamId
        startIngesting(streamUrl, streamId)

        return START_STICKY
    }

    private fun startIngesting(streamUrl: String, streamId: String) {
        if (isIngesting) {
            Log.w(TAG, "Already ingesting, ignoring duplicate start")
            return
        }

        Log.i(TAG, "=== STARTING DVR INGEST === URL: $streamUrl, ID: $streamId")
        isIngesting = true

        // Initialize components
        val dvrDir = File(cacheDir, "dvr/$streamId")
        // mkdirs does nothing if the folder already exists, so segments cached earlier for this
        // stream id stay in place.
        dvrDir.mkdirs()

        manifestParser = HlsManifestParser()
        segmentDownloader = SegmentDownloader(this, dvrDir)
        playlistGenerator = LocalPlaylistGenerator(dvrDir)

        // Start ingestion loop
        pollingJob = serviceScope.launch {
            ingestLoop(streamUrl, streamId)
        }

        updateNotification("Recording: $streamId")
    }

    private suspend fun ingestLoop(streamUrl: String, streamId: String) {
        var consecutiveErrors = 0
        // With the 2-second delay after each failure, ten failures in a row end the loop after
        // roughly 20 seconds plus fetch time. Any successful fetch resets the count.
        val maxErrors = 10
        // Starting at -1 lets every segment with a sequence of 0 or higher pass the first filter.
        var lastDownloadedSequence = -1L
        
        while (currentCoroutineContext().isActive && isIngesting) {
            try {
                // 1. Fetch playlist
                val manifest = manifestParser?.fetchAndParse(streamUrl)
                if (manifest == null) {
                    consecutiveErrors++
                    Log.w(TAG, "Failed to fetch manifest ($consecutiveErrors/$maxErrors)")
                    if (consecutiveErrors >= maxErrors) {
                        Log.e(TAG, "Too many consecutive errors, stopping ingest")
                        break
                    }
                    delay(2000)
                    continue
                }

                consecutiveErrors = 0

                // 2. Download only the newest segments not yet downloaded (at most 3)
                val newSegments = manifest.segments
                    .filter { it.sequence > lastDownloadedSequence }
                    .let { segments ->
                        // Keep only the 3 most recent segments
                        if (segments.size > 3) segments.takeLast(3) else segments
                    }

                if (newSegments.isNotEmpty()) {
                    Log.i(TAG, "Downloading ${newSegments.size} new segments (newest only)")

                    for (segment in newSegments) {
                        val downloadedFile = segmentDownloader?.download(segment, manifest.finalUrl)
                        // A null result leaves lastDownloadedSequence unchanged. However, if a
                        // later segment in the same batch succeeds, the sequence moves past the
                        // failed one, and it is not retried.
                        if (downloadedFile != null) {
                            playlistGenerator?.addSegment(
                                segment.copy(localPath = downloadedFile.absolutePath)
                            )
                            lastDownloadedSequence = segment.sequence

                            // Update buffer count
                            val bufferSeconds = (playlistGenerator?.getSegmentCount() ?: 0) *
                                    (manifest.targetDuration ?: 6)
                            currentBufferSeconds = bufferSeconds
                            updateNotification("Recording: ${bufferSeconds}s buffered")
                        }
                    }
                }

                // 3. Wait half the target duration (clamped to 2-10 s) before the next poll
                val pollInterval = (manifest.targetDuration ?: 6) * 1000L / 2
                delay(pollInterval.coerceIn(2000, 10000))

            } catch (e: CancellationException) {
                Log.i(TAG, "Ingest loop cancelled")
                break
            } catch (e: Exception) {
                Log.e(TAG, "Error in ingest loop", e)
                // Thrown errors share one counter with null manifests, so a mix of both still
                // reaches the limit of ten.
                consecutiveErrors++
                if (consecutiveErrors >= maxErrors) {
                    Log.e(TAG, "Too many consecutive errors, stopping ingest")
                    break
                }
                delay(2000)
            }
        }
        
        Log.i(TAG, "Ingest loop exited")
    }

    private fun stopIngesting() {
        Log.i(TAG, "=== STOPPING DVR INGEST ===")
        // The flag is cleared first so the loop condition fails even before the cancellation takes
        // effect. finalize runs before the generator reference is dropped.
        isIngesting = false
        pollingJob?.cancel()
        pollingJob = null
        currentBufferSeconds = 0

        // Finalize playlist
        playlistGenerator?.finalize()

        manifestParser = null
        segmentDownloader = null
        playlistGenerator = null
    }

    private fun createNotification(status: String): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Tapping the
        // notification opens MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Android O and later need a channel id for notifications; older versions use the
        // deprecated builder without one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("E-BP DVR")
                .setContentText(status)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build()
        } else {
            @Suppress("DEPRECATION")
            android.app.Notification.Builder(this)
                .setContentTitle("E-BP DVR")
                .setContentText(status)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build()
        }
    }

    private fun updateNotification(status: String) {
        val notification = createNotification(status)
        val notificationManager = getSystemService(android.app.NotificationManager::class.java)!!
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = android.app.NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                android.app.NotificationManager.IMPORTANCE_LOW
            )
            // IMPORTANCE_LOW shows the ongoing notification without sound. Creating a channel that
            // already exists has no effect.
            val manager = getSystemService(android.app.NotificationManager::class.java)!!
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Calculate buffer duration in seconds
     */
    fun getBufferSeconds(): Int {
        val segmentCount = playlistGenerator?.getSegmentCount() ?: 0
        return segmentCount * 6  // Assuming 6s per segment
    }

    fun isReady(): Boolean {
        // The elvis operator binds tighter than >=, so this compares (count or 0) with 3, and it
        // returns false while no generator exists.
        return playlistGenerator?.getSegmentCount() ?: 0 >= 3  // At least 3 segments = 18s
    }
}
