package com.drareza.crash

import android.content.Context
import android.os.Build
import android.util.Log
import app.parental.ParentalControls
import app.playback.StreamFaultSuppressStore
import com.drareza.data.api.AcsApiService
import com.drareza.data.model.AcsStreamErrorReport
import com.drareza.data.repository.ActivityTracker
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.DeviceInfoCollector
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import store.StreamErrorAckStore
import app.playback.StreamErrorReporter2

/**
 * Sends stream and catalog faults to the ACS stream_errors endpoint (AcsApiService.uploadStreamErrorReport):
 * catalog loads that failed, playback failures (with the stream's context and a network probe of its host),
 * and the play URL each playback used. Uploads run on the reporter's own IO scope; callers never wait.
 */
@Singleton
class StreamErrorReporter @Inject internal constructor(
    @param:ApplicationContext private val context: Context,
    private val acsApiService: AcsApiService,
    private val credentialsManager: CredentialsManager,
    private val networkProber: NetworkProber,
    private val deviceInfoCollector: DeviceInfoCollector,
    private val activityTracker: ActivityTracker,
    private val streamErrorAckStore: StreamErrorAckStore,
    private val streamFaultSuppressStore: StreamFaultSuppressStore,
    private val pinManager: ParentalControls,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun reportCatalogLoadFailed(
        category: String,
        failureMode: String,
        url: String? = null,
        message: String? = null,
        httpStatus: Int? = null,
        durationMs: Long? = null,
        extra: Map<String, Any?> = emptyMap(),
    ) {
        val details = JSONObject()
        details.put("category", category)
        details.put("failure_mode", failureMode)
        url?.let { details.put("url", it) }
        message?.let { details.put("message", it) }
        httpStatus?.let { details.put("http_status", it) }
        durationMs?.let { details.put("duration_ms", it) }
        extra.forEach { (k, v) -> details.put(k, v ?: JSONObject.NULL) }
        send(
            crashType = "catalog_load_failed",
            details = details,
            streamId = null,
            streamType = category,
            streamTitle = null,
            playUrl = url,
        )
    }

    @JvmName("reportCatalogLoadFailedExtras")
    fun reportCatalogLoadFailed(
        category: String,
        failureMode: String,
        message: String?,
        extras: Map<String, Any?>,
    ) = reportCatalogLoadFailed(category, failureMode, url = null, message = message, extra = extras)

    /** A playback failure: the stream's context, the reason and error code, and a probe of the stream host. */
    fun reportPlaybackFailureLogs(
        context: StreamContext,
        reason: String,
        errorCode: String? = null,
        details: Map<String, Any?>? = null,
        extra: Map<String, Any?>? = null,
    ) {
        val json = JSONObject()
        json.put("reason", reason)
        errorCode?.let { json.put("error_code", it) }
        json.put("context", contextJson(context))
        details?.let { json.put("details", JSONObject(it)) }
        extra?.forEach { (k, v) -> json.put(k, v ?: JSONObject.NULL) }
        json.put("playback_active", activityTracker.isPlaybackActive())
        scope.launch {
            // The probe blocks (DNS, HEAD); it runs on the reporter's scope before the upload.
            val probe = try {
                networkProber.probeForStreamReport(context.streamUrl)
            } catch (e: Exception) {
                mapOf("probe_error" to e.message)
            }
            json.put("network", JSONObject(probe))
            upload(
                buildReport(
                    crashType = "playback_failure",
                    details = json,
                    streamId = context.streamId,
                    streamType = context.contentType,
                    streamTitle = context.contentName,
                    playUrl = context.streamUrl,
                    playTemplate = context.playTemplate,
                    playSourceKey = context.playSourceKey,
                ),
            )
        }
    }

    /** The play URL a playback used, with the template and source it came from. */
    fun reportPlayUrlUsed(
        site: String,
        streamId: String?,
        streamName: String?,
        streamType: String?,
        url: String,
        playTemplate: String?,
        sourceKey: String?,
        caller: String?,
    ) {
        val json = JSONObject()
        json.put("surface", site)
        caller?.let { json.put("caller", it) }
        send(
            crashType = "play_url_used",
            details = json,
            streamId = streamId,
            streamType = streamType,
            streamTitle = streamName,
            playUrl = url,
            playTemplate = playTemplate,
            playSourceKey = sourceKey,
        )
    }

    /** A stream whose URL could not be resolved or loaded (the player's load path). */
    fun reportStreamLoadFailed(context: StreamContext, errorMessage: String) =
        sendForContext("stream_load_failed", context, JSONObject().put("error", errorMessage))

    /** A stream the provider serves but that plays a fault (content fault dialog). */
    fun reportContentFault(context: StreamContext, errorMessage: String) =
        sendForContext("content_fault", context, JSONObject().put("error", errorMessage))

    /** The off-air slate detector matched the picture (hash distances of the match). */
    fun reportProviderOffAirSlate(context: StreamContext, dhashHamming: Int, phashHamming: Int) =
        sendForContext(
            "provider_off_air_slate",
            context,
            JSONObject().put("dhash_hamming", dhashHamming).put("phash_hamming", phashHamming),
        )

    /** A viewing session began. */
    fun reportViewingStart(context: StreamContext, sessionId: String, startMs: Long?) =
        sendForContext("viewing_start", context, JSONObject().put("session_id", sessionId).put("start_ms", startMs))

    /** A viewing session's periodic heartbeat. */
    fun reportViewingHeartbeat(
        context: StreamContext,
        sessionId: String,
        uptimeSec: Long,
        positionMs: Long,
        durationMs: Long,
        rebufferCount: Int,
        rebufferMs: Long,
        paused: Boolean,
        postWarmupRestarts: Int,
        warmupRestarts: Int,
        restartReasons: String?,
    ) = sendForContext(
        "viewing_heartbeat",
        context,
        JSONObject()
            .put("session_id", sessionId)
            .put("uptime_sec", uptimeSec)
            .put("position_ms", positionMs)
            .put("duration_ms", durationMs)
            .put("rebuffer_count", rebufferCount)
            .put("rebuffer_ms", rebufferMs)
            .put("paused", paused)
            .put("post_warmup_restarts", postWarmupRestarts)
            .put("warmup_restarts", warmupRestarts)
            .put("restart_reasons", restartReasons ?: JSONObject.NULL),
    )

    /** A viewing session ended: watch time, where it stopped and why. */
    fun reportViewingEnd(
        context: StreamContext,
        sessionId: String,
        watchSeconds: Long,
        positionMs: Long,
        durationMs: Long,
        completionPct: Double?,
        endReason: String?,
        rebufferCount: Int,
        rebufferMs: Long,
        postWarmupRestarts: Int,
        warmupRestarts: Int,
        restartReasons: String?,
    ) = sendForContext(
        "viewing_end",
        context,
        JSONObject()
            .put("session_id", sessionId)
            .put("watch_seconds", watchSeconds)
            .put("position_ms", positionMs)
            .put("duration_ms", durationMs)
            .put("completion_pct", completionPct ?: JSONObject.NULL)
            .put("end_reason", endReason ?: JSONObject.NULL)
            .put("rebuffer_count", rebufferCount)
            .put("rebuffer_ms", rebufferMs)
            .put("post_warmup_restarts", postWarmupRestarts)
            .put("warmup_restarts", warmupRestarts)
            .put("restart_reasons", restartReasons ?: JSONObject.NULL),
    )

    /** Heap and system memory at a moment the caller names (player start, trim-memory). */
    fun reportMemorySnapshot(reason: String, extra: Map<String, Any?> = emptyMap()) {
        val runtime = Runtime.getRuntime()
        val json = JSONObject()
        json.put("reason", reason)
        json.put("heap_used_mb", (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024))
        json.put("heap_max_mb", runtime.maxMemory() / (1024 * 1024))
        extra.forEach { (k, v) -> json.put(k, v ?: JSONObject.NULL) }
        send("memory_snapshot", json, null, null, null, null)
    }

    /** The parental settings changed (PIN requirement, adult content hidden). */
    fun reportParentalSettingsChanged() {
        val json = JSONObject()
        json.put("require_pin_for_adult", pinManager.prefs.getBoolean("require_pin_for_adult", true))
        json.put("hide_adult_content", pinManager.isAdultHidden())
        send("parental_settings_changed", json, null, null, null, null)
    }

    /** A free-form event of the app (type, message and extra fields). */
    fun report(type: String, message: String, extras: Map<String, Any?> = emptyMap()) {
        val json = JSONObject()
        json.put("message", message)
        extras.forEach { (k, v) -> json.put(k, v ?: JSONObject.NULL) }
        send(type, json, null, null, null, null)
    }

    private fun sendForContext(crashType: String, context: StreamContext, details: JSONObject) {
        details.put("context", contextJson(context))
        send(
            crashType = crashType,
            details = details,
            streamId = context.streamId,
            streamType = context.contentType,
            streamTitle = context.contentName,
            playUrl = context.streamUrl,
            playTemplate = context.playTemplate,
            playSourceKey = context.playSourceKey,
        )
    }

    private fun contextJson(c: StreamContext): JSONObject = JSONObject().apply {
        put("stream_url", c.streamUrl ?: JSONObject.NULL)
        put("stream_id", c.streamId ?: JSONObject.NULL)
        put("content_type", c.contentType ?: JSONObject.NULL)
        put("content_name", c.contentName ?: JSONObject.NULL)
        put("extension", c.extension ?: JSONObject.NULL)
        put("osp", c.osp ?: JSONObject.NULL)
        put("time_to_event_ms", c.timeToEventMs ?: JSONObject.NULL)
        put("reached_ready", c.reachedReady)
        put("position_ms", c.playbackPositionMs)
        put("duration_ms", c.playbackDurationMs)
        put("retry_count", c.retryCount)
        put("total_buffering_ms", c.totalBufferingMs)
        put("session_id", c.sessionId ?: JSONObject.NULL)
        put("series_id", c.seriesId ?: JSONObject.NULL)
        put("season_number", c.seasonNumber ?: JSONObject.NULL)
        put("episode_number", c.episodeNumber ?: JSONObject.NULL)
    }

    private fun send(
        crashType: String,
        details: JSONObject,
        streamId: String?,
        streamType: String?,
        streamTitle: String?,
        playUrl: String?,
        playTemplate: String? = null,
        playSourceKey: String? = null,
    ) {
        val report = buildReport(crashType, details, streamId, streamType, streamTitle, playUrl, playTemplate, playSourceKey)
        scope.launch { upload(report) }
    }

    private fun buildReport(
        crashType: String,
        details: JSONObject,
        streamId: String?,
        streamType: String?,
        streamTitle: String?,
        playUrl: String?,
        playTemplate: String?,
        playSourceKey: String?,
    ): AcsStreamErrorReport {
        val now = System.currentTimeMillis()
        return AcsStreamErrorReport(
            deviceKey = credentialsManager.getDeviceKey(),
            accountNumber = credentialsManager.getAccountNumber(),
            email = credentialsManager.getEmail(),
            streamId = streamId,
            streamType = streamType,
            streamTitle = streamTitle,
            deviceType = if (context.packageManager.hasSystemFeature("android.software.leanback")) "android_tv" else "android",
            deviceModel = Build.MODEL,
            whatHappened = details.toString(),
            eventTime = now / 1000.0,
            eventTimeLocal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(now)),
            crashType = crashType,
            appVersion = appVersion(),
            playSourceKey = playSourceKey,
            playTemplate = playTemplate,
            playUrl = playUrl,
            playUrlResolved = playUrl,
        )
    }

    private suspend fun upload(report: AcsStreamErrorReport) {
        val result = acsApiService.uploadStreamErrorReport(report)
        // Every attempt is kept in stream_error_ack (failures too).
        try {
            StreamErrorReporter2(streamErrorAckStore.dao, streamFaultSuppressStore).uploadReport(report, result)
        } catch (e: Exception) {
            Log.w(TAG, "stream error ack not recorded: ${e.message}")
        }
        if (result.response?.success != true) {
            Log.w(TAG, "stream error report ${report.crashType} not accepted: http=${result.httpStatus} ${result.errorMessage}")
        }
    }

    private fun appVersion(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "0"
    } catch (e: Exception) {
        "0"
    }

    private companion object {
        const val TAG = "StreamErrorReporter"
    }
}
