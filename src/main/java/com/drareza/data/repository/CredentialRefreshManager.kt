/*
 * Polls a device-status endpoint on a main-thread Handler timer: each tick launches a coroutine on
 * an IO scope that POSTs a JSON device report through Cronet and applies the reply to the
 * CredentialsManager. refreshRunnable calls refreshCredentialsViaCronet, which sends through
 * executeCronetPostWithDnsFailover and then routes a parsed reply to forceLogout, the pending
 * confirmation watch or processCredentialResponse. Results reach the UI through StateFlows
 * (renewing jail, restored, forced logout) and through optional listeners posted to the main
 * thread. initialize must run before startRefreshing, because ticks skip the poll while no
 * CredentialsManager is set. stopRefreshing removes the queued tick, and a changed generation
 * counter stops a tick already in flight from scheduling another.
 */
package com.drareza.data.repository

import android.os.Build
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.drareza.data.model.DeviceStatusRequest
import com.drareza.network.CronetManager
import com.drareza.network.GetRetryPolicy
import com.squareup.moshi.Moshi
import app.remoteconfig.RemoteConfigHolder
import java.net.URL
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.chromium.net.CronetException
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo
import org.json.JSONObject

/**
 * CredentialRefreshManager
 *
 * Single authority (multi-OSP): POST device_status every ~174s in foreground (3×
 * cadence when backgrounded). Normal device_status responses deliver a1 or a full osp_1/osp_2 + live/vod
 * bundle (or legacy osp_token). Relink/revoke tears down the session; pending is never a steady state.
 *
 * Pending is only from POST device_status: when credentials are authorized and the server returns
 * status=pending, the app polls every 10s for up to 120s then logs out.
 * On IO Dispatcher
 */
class CredentialRefreshManager private constructor() {

    private var authRepository: AuthRepository? = null
    /**
     * Null until initialize; while null, each tick skips the poll and refreshCredentialsViaCronet
     * returns FAILED without sending anything.
     */
    internal var credentialsManager: CredentialsManager? = null
    /**
     * Receives the new base URL whenever a response carries an osp URL; a null repository simply
     * skips that update.
     */
    private var contentRepository: ContentRepository? = null
    /**
     * Supplies the onScreen and acsToken values for each request; blank or missing values are sent
     * as null.
     */
    private var activityTracker: ActivityTracker? = null
    /**
     * Default adapter source used until initialize replaces it with the shared Moshi instance.
     */
    private var moshi: Moshi =
        Moshi.Builder()
            .build()

    /**
     * True while the server returns no token; set in processCredentialResponse and cleared when a
     * token arrives, by forceLogout or by clearAllCredentials.
     */
    private val _renewingJailState = MutableStateFlow(false)
    val renewingJailState: StateFlow<Boolean> = _renewingJailState.asStateFlow()

    /** Set to the current time when the renewing jail is exited (credentials restored). */
    private val _credentialsRestored = MutableStateFlow(0L)
    val credentialsRestored: StateFlow<Long> = _credentialsRestored.asStateFlow()

    private val _securityCertificateChanged = MutableStateFlow(false)
    val securityCertificateChanged: StateFlow<Boolean> = _securityCertificateChanged.asStateFlow()

    /** Set to the current time when the session is forcibly logged out. */
    private val _forcedLogout = MutableStateFlow(0L)
    /**
     * A value of 0 means no logout is pending; forceLogout writes the current time and
     * resetForcedLogoutEvent writes 0 again.
     */
    val forcedLogout: StateFlow<Long> = _forcedLogout.asStateFlow()

    /**
     * Blocks a second start and, once false, stops scheduleNextRefresh from posting further ticks.
     */
    private var isRunning: Boolean = false
    /**
     * Read by each tick before it launches and compared after its poll. Example: a tick reads 3,
     * stopRefreshing raises the counter to 4, and when that tick's poll ends the 3 ≠ 4 check skips
     * scheduleNextRefresh.
     */
    @Volatile
    private var refreshGeneration: Int = 0
    /**
     * SupervisorJob keeps a failure in one launched poll or watch from cancelling the scope, so
     * later ticks and watches can still launch.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Main-looper Handler that times refresh ticks and runs listener callbacks; it does no network
     * work itself.
     */
    internal val handler = android.os.Handler(android.os.Looper.getMainLooper())

    /** Set from ProcessLifecycleOwner when the process moves to foreground vs background. */
    @Volatile
    internal var appInForeground: Boolean = true

    // Listeners for one-time events (UI notifications)
    var onCredentialsChangedListener: (() -> Unit)? = null
    /**
     * Posted to the main thread after a response with no token has cleared the stored token and
     * stream URL.
     */
    var onCredentialsNullListener: (() -> Unit)? = null
    /**
     * Posted to the main thread when a token arrives while the renewing jail is active.
     */
    var onCredentialsRestoredListener: (() -> Unit)? = null

    /** Timestamp of last processed token update (for detecting new changes) */
    private var lastProcessedTokenUpdateTime: Long = 0L

    /**
     * Represents a Cronet HTTP response with status code and body
     */
    data class CronetResponse(
        val code: Int,
        val body: String
    )

    /** Outcome of a device-status credential poll (normal or pending confirmation). */
    enum class RefreshResult {
        /**
         * OK is returned only after a 200 reply with success=true and a data object has gone
         * through processCredentialResponse. PENDING_NOT_AUTHORIZED is also returned after a
         * relink or revoke reply, once forceLogout has run.
         */
        OK,
        PENDING_AUTHORIZED,
        PENDING_NOT_AUTHORIZED,
        FAILED
    }

    // Polls device_status off the main thread, then schedules the next tick.
    private val refreshRunnable =
        object : Runnable {
            // Runs on the main looper; the generation is captured here, before the coroutine
            // starts, so the check at the end compares against the value from when this tick was
            // dispatched.
            override fun run() {
                val generation = refreshGeneration
                scope.launch {
                    // The field is read once, so the same manager supplies both the key and the
                    // DRM id; with no manager or no device key the poll is skipped, but the next
                    // tick is still scheduled.
                    val cm = credentialsManager
                    val deviceKey = cm?.getDeviceKey()
                    if (deviceKey != null) {
                        refreshCredentialsViaCronet(deviceKey, cm.getDeviceDrmId())
                    }
                    // Scheduling happens after the poll finishes, so the interval runs from the
                    // end of one poll to the next tick, not from start to start.
                    if (generation == refreshGeneration) scheduleNextRefresh()
                }
            }
        }

    /**
     * Guards pendingConfirmJob, so starting, clearing and finishing a watch do not interleave.
     */
    private val pendingConfirmLock = Any()
    /**
     * Holds at most one watch coroutine; null when no watch is running.
     */
    private var pendingConfirmJob: Job? = null
    /**
     * A value of 0 means no watch is running; the watch derives its deadline and its elapsed-time
     * log from this value.
     */
    @Volatile
    private var pendingConfirmStartedAtMs: Long = 0L
    /**
     * Lets only the first call to registerProcessLifecycleObserver add an observer.
     */
    @Volatile
    private var processLifecycleRegistered: Boolean = false

    /** Fallback backend IP resolved via DoH when primary hostname fails (DNS/CDN issues). Cleared on app restart. */
    @Volatile
    private var cachedBackendIp: String? = null

    companion object {
        private const val TAG = "CredentialRefresh"

        // Single poll URL (multi-OSP). Normal path: ~174s in foreground;
        // background ticks run at 3× that.
        private const val REFRESH_INTERVAL_MS = 174_000L

        /** DoH resolvers for the backend host when its DNS fails (A records, JSON answers). */
        private val DNS_OVER_HTTPS_SERVERS = listOf("https://1.1.1.1/dns-query", "https://8.8.8.8/resolve")

        // Pending confirmation: when we receive status=pending, confirm by polling device_status
        // every 10 seconds for 2 minutes. On clear: session continues. On timeout: logout.
        private const val PENDING_CONFIRM_POLL_MS = 10_000L
        /**
         * With a 10s sleep before each poll and a deadline check after each sleep, a watch makes
         * at most 11 polls: at about 10s, 20s and so on up to 110s. The sleep that ends at 120s
         * hits the deadline check instead. Slow requests push polls later, so there can be fewer.
         */
        private const val PENDING_CONFIRM_TIMEOUT_MS = 120_000L // 2 minutes

        /**
         * Null build fields become empty strings, and the first matching branch wins. A
         * manufacturer or brand match, or an "aft" or "fire" substring in model or device, gives
         * "fire_tv". Otherwise a "tv" substring in model or device gives "android_tv", and
         * anything else gives "android". Example: model "AFTMM" matches the first branch before
         * the tv check is reached.
         */
        internal fun detectDeviceType(): String {
            val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
            val brand = Build.BRAND?.lowercase() ?: ""
            val model = Build.MODEL?.lowercase() ?: ""
            val device = Build.DEVICE?.lowercase() ?: ""

            return when {
                manufacturer == "amazon" ||
                    brand == "amazon" ||
                    model.contains("aft", ignoreCase = true) || device.contains("aft", ignoreCase = true) ||
                    model.contains("fire", ignoreCase = true) || device.contains("fire", ignoreCase = true) ->
                    "fire_tv"
                model.contains("tv", ignoreCase = true) ||
                    device.contains("tv", ignoreCase = true) || model.contains("android tv", ignoreCase = true) ->
                    "android_tv"

                else -> "android"
            }
        }

        /**
         * Human-readable device label for the device_status request.
         * Fire TV / Firestick: map Amazon codenames to commercial names.
         */
        internal fun buildDeviceDisplayName(): String {
            // Unlike detectDeviceType, fields keep their original case here, and orEmpty turns
            // nulls into empty strings.
            val manufacturer = Build.MANUFACTURER.orEmpty()
            val device = Build.DEVICE.orEmpty()
            val model = Build.MODEL.orEmpty()
            val parts = mutableListOf<String>()
            // The manufacturer is prefixed only if the model does not already contain it. Example:
            // manufacturer "Acme" with model "Box 2" gives "Acme Box 2", but model "Acme Box"
            // gives just "Acme Box".
            if (manufacturer.isNotBlank() && !model.contains(manufacturer, ignoreCase = true)) {
                parts.add(manufacturer)
            }
            if (model.isNotBlank()) {
                parts.add(model)
            }
            // A device codename found in this table overrides the manufacturer and model text
            // built so far; unknown codenames fall through to that text.
            if (device.contains("aft", ignoreCase = true)) {
                val firestickMap =
                    mapOf(
                        "aftmm" to "Fire TV Stick 4K",
                        "aftmst" to "Fire TV Stick 4K Max",
                        "aftsss" to "Fire TV Stick Lite",
                        "aftga" to "Fire TV Cube (1st Gen)",
                        "aftgazl" to "Fire TV Cube (3rd Gen)",
                        "aftb" to "Fire TV (1st Gen)",
                        "aftc" to "Fire TV (2nd Gen)",
                    )
                // Lookup uses the lowercased codename, so "AFTMM" and "aftmm" map to the same
                // label.
                firestickMap[device.lowercase()]?.let { return it }
            }
            if (parts.isNotEmpty()) {
                return parts.joinToString(" ")
            }
            if (model.isNotBlank()) {
                return model
            }
            // Reached only when both manufacturer and model are blank; the device codename is
            // used, or a fixed label if that is blank too.
            return device.ifBlank { "Unknown Device" }
        }

        @Volatile
        private var INSTANCE: CredentialRefreshManager? = null

        /**
         * Double-checked locking on the volatile INSTANCE; the constructor is private, so this is
         * the only way to get an instance.
         */
        fun getInstance(): CredentialRefreshManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: CredentialRefreshManager().also { INSTANCE = it }
            }
    }

    /** Executes a Cronet GET request and returns the response as a [CronetResponse]. */
    private suspend fun executeCronetGet(
        url: String,
        cronetManager: CronetManager
    ): CronetResponse =
        suspendCancellableCoroutine { cont ->
            val responseBody = StringBuilder()
            // -1 marks that no HTTP response was received; onFailed and build errors resume with
            // -1 and an empty body, which callers treat as a network failure.
            var responseCode = -1

            val callback =
                object : UrlRequest.Callback() {
                    // Every redirect is followed with no limit set here.
                    override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
                        request.followRedirect()
                    }

                    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
                        responseCode = info.httpStatusCode
                        // One 16 KiB direct buffer is allocated per response and reused for every
                        // later read.
                        request.read(ByteBuffer.allocateDirect(16 * 1024))
                    }

                    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
                        // flip exposes the bytes just written by Cronet, and clear resets the
                        // buffer so the next read can fill it from the start.
                        byteBuffer.flip()
                        val chunk = ByteArray(byteBuffer.remaining())
                        byteBuffer.get(chunk)
                        responseBody.append(String(chunk, StandardCharsets.UTF_8))
                        byteBuffer.clear()
                        request.read(byteBuffer)
                    }

                    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
                        // The isActive check avoids resuming a continuation that was already
                        // cancelled, because resuming one twice would throw.
                        if (cont.isActive) cont.resume(CronetResponse(responseCode, responseBody.toString()))
                    }

                    override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
                        if (cont.isActive) cont.resume(CronetResponse(-1, ""))
                    }
                }

            try {
                val request =
                    cronetManager.newUrlRequestBuilder(url, callback, cronetManager.executor).setHttpMethod(
                        "GET",
                    ).addHeader("Accept", "application/dns-json").build()
                request.start()

                // Cancelling the coroutine, for example through a withTimeoutOrNull in a caller,
                // also cancels the Cronet request.
                cont.invokeOnCancellation {
                    request.cancel()
                }
            } catch (e: Exception) {
                // Builder or start failures resume with the -1 sentinel instead of throwing to the
                // caller.
                cont.resume(CronetResponse(-1, ""))
            }
        }

    /**
     * Executes a Cronet POST request with JSON body and returns the response as a [CronetResponse].
     */
    private suspend fun executeCronetPostWithBody(
        url: String,
        jsonBody: String,
        cronetManager: CronetManager,
        extraHeaders: Map<String, String> = emptyMap()
    ): CronetResponse =
        suspendCancellableCoroutine { cont ->
            val responseBody = StringBuilder()
            var responseCode = -1

            val callback =
                object : UrlRequest.Callback() {
                    override fun onRedirectReceived(request: UrlRequest, info: UrlResponseInfo, newLocationUrl: String) {
                        request.followRedirect()
                    }

                    override fun onResponseStarted(request: UrlRequest, info: UrlResponseInfo) {
                        responseCode = info.httpStatusCode
                        request.read(ByteBuffer.allocateDirect(16 * 1024))
                    }

                    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, byteBuffer: ByteBuffer) {
                        byteBuffer.flip()
                        val chunk = ByteArray(byteBuffer.remaining())
                        byteBuffer.get(chunk)
                        responseBody.append(String(chunk, StandardCharsets.UTF_8))
                        byteBuffer.clear()
                        request.read(byteBuffer)
                    }

                    override fun onSucceeded(request: UrlRequest, info: UrlResponseInfo) {
                        if (cont.isActive) cont.resume(CronetResponse(responseCode, responseBody.toString()))
                    }

                    override fun onFailed(request: UrlRequest, info: UrlResponseInfo?, error: CronetException) {
                        if (cont.isActive) cont.resume(CronetResponse(-1, ""))
                    }
                }

            try {
                // The body is encoded once; the upload provider below copies slices of this array.
                val bodyBytes = jsonBody.toByteArray(StandardCharsets.UTF_8)

                val requestBuilder =
                    cronetManager
                        .newUrlRequestBuilder(url, callback, cronetManager.executor)
                        .setHttpMethod("POST")
                val postBuilder =
                    cronetManager.addAppIdentityHeaders(requestBuilder)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Cache-Control", "no-cache")
                extraHeaders.forEach { (k, v) -> postBuilder.addHeader(k, v) }
                postBuilder.setUploadDataProvider(
                    object : UploadDataProvider() {
                        // Read offset into bodyBytes; it advances with each read and returns to 0
                        // on rewind.
                        private var position = 0

                        override fun getLength(): Long = bodyBytes.size.toLong()

                        override fun read(uploadDataSink: UploadDataSink, byteBuffer: ByteBuffer) {
                            // Copies at most the buffer's free space. Example: with an 8192-byte
                            // buffer, a 20000-byte body is sent in reads of 8192, 8192 and 3616
                            // bytes.
                            val count = minOf(byteBuffer.remaining(), bodyBytes.size - position)
                            byteBuffer.put(bodyBytes, position, count)
                            position += count
                            // false because getLength reports a fixed size; Cronet stops asking
                            // once that many bytes are delivered.
                            uploadDataSink.onReadSucceeded(false)
                        }

                        // Returning to offset 0 lets Cronet send the whole body again when it
                        // needs to, such as after a redirect.
                        override fun rewind(uploadDataSink: UploadDataSink) {
                            position = 0
                            uploadDataSink.onRewindSucceeded()
                        }
                    },
                    cronetManager.executor
                )

                val request = postBuilder.build()
                request.start()

                cont.invokeOnCancellation {
                    request.cancel()
                }
            } catch (e: Exception) {
                // Logged and converted to the -1 sentinel, so the failover wrapper treats it like
                // a network failure.
                Log.e(TAG, "Failed to create Cronet POST request", e)
                cont.resume(CronetResponse(-1, ""))
            }
        }

    /**
     * Executes POST with DNS failover: if the primary request gets no HTTP response, resolve backend via DoH
     * and retry with IP + Host header.
     */
    private suspend fun executeCronetPostWithDnsFailover(
        url: String,
        body: String,
        cronetManager: CronetManager
    ): CronetResponse {
        // Any code from 200 to 599, error statuses included, counts as a server reply and is
        // returned as-is; only the -1 sentinel leads to failover.
        val primary = executeCronetPostWithBody(url, body, cronetManager)
        if (primary.code in 200..599) return primary

        Log.w(TAG, "⚠️ Primary request failed (code: ${primary.code}), trying DNS failover...")

        val host = URL(url).host
        // A cached IP is reused for every later failover until the process restarts. If there is
        // no cached IP and DoH also fails, the original -1 result is returned.
        val ip =
            cachedBackendIp ?: resolveViaDoH(host, cronetManager)?.also {
                cachedBackendIp = it
                Log.i(TAG, "✅ DoH resolved $host -> $it")
            } ?: return primary

        val fallbackUrl = url.replace("https://$host", "https://$ip")
        val hostHeaders = mapOf("Host" to host)

        Log.i(TAG, "🔄 Retrying with IP: $fallbackUrl (Host: $host)")
        return executeCronetPostWithBody(fallbackUrl, body, cronetManager, hostHeaders)
    }

    /**
     * Clears all credentials and publishes a forced-logout event.
     */
    private fun forceLogout(reason: String) {
        // The watch is stopped first. When forceLogout is called from inside the watch, this
        // cancels that same job, but the remaining non-suspending lines here still run.
        Log.e(TAG, "FORCE LOGOUT: $reason")
        clearPendingConfirmationWatch()
        credentialsManager?.clearAll()
        isInRenewingJail = false
        _renewingJailState.value = false

        // Trigger shared forced logout event
        _forcedLogout.value = System.currentTimeMillis()
    }

    /**
     * Checks the top-level status, then data.status; a missing data object or any other value
     * means not pending.
     */
    private fun jsonIndicatesPending(json: JSONObject): Boolean {
        val top = json.optString("status", null)
        if (top == "pending") return true
        val data = json.optJSONObject("data") ?: return false
        return data.optString("status", null) == "pending"
    }

    /**
     * Returns the matched word so forceLogout can include it in its reason, or null if neither
     * level says relink_required or revoked.
     */
    private fun jsonIndicatesRelinkRequired(json: JSONObject): String? {
        val top = json.optString("status", null)
        if (top == "relink_required" || top == "revoked") return top
        val data = json.optJSONObject("data") ?: return null
        val nestedStatus = data.optString("status", null)
        return if (nestedStatus == "relink_required" || nestedStatus == "revoked") {
            nestedStatus
        } else {
            null
        }
    }

    /**
     * Processes the credential response data.
     * Extracts and saves all credential fields, handles renewing jail logic.
     */
    private suspend fun processCredentialResponse(
        data: JSONObject,
        credsMgr: CredentialsManager
    ) {
        // Multi-OSP protocol: osp1_token/osp_1_token plus live/vod type ("osp_1"/"osp_2").
        // Supports both osp1_token and osp_1_token.
        val osp = data.optString("osp", null)
        osp?.lowercase()

        // Primary: osp1_token and osp2_token. Fallback: osp_1_token and osp_2_token.
        var osp1Token: String? = data.optString("osp1_token", null)?.takeIf { !it.isNullOrBlank() }
        var osp2Token: String? = data.optString("osp2_token", null)?.takeIf { !it.isNullOrBlank() }
        // First response shape: any non-blank osp1_token or osp2_token. It takes priority over the
        // other shapes even when underscore-style keys are also present.
        val isOsp1Response = osp1Token != null || osp2Token != null

        val osp1TokenAlt: String? =
            data.optString("osp_1_token", null)?.takeIf { !it.isNullOrBlank() }
        val osp2TokenAlt: String? =
            data.optString("osp_2_token", null)?.takeIf { !it.isNullOrBlank() }
        val liveType: String? = data.optString("live", null)?.takeIf { !it.isNullOrBlank() }
        val vodType: String? = data.optString("vod", null)?.takeIf { !it.isNullOrBlank() }
        // Second shape: needs a non-blank live value plus at least one underscore-style token.
        // Without a live value those tokens are ignored and the legacy branch runs.
        val isOspBundleResponse =
            liveType != null && (osp1TokenAlt != null || osp2TokenAlt != null)

        val token: String?
        var ospUrl: String?
        if (isOsp1Response) {
            // The first shape always sets both live and vod to osp_1 and uses osp1Token as the
            // active token, falling back to osp2Token.
            if (osp1Token != null) credsMgr.saveOsp1Token(osp1Token)
            if (osp2Token != null) credsMgr.saveOsp2Token(osp2Token)
            credsMgr.saveLiveOsp("osp_1")
            credsMgr.saveVodOsp("osp_1")
            token = osp1Token ?: osp2Token
            // URL order: the response's osp_url, then the remote-config primary, then the
            // remote-config fallback; empty config values are skipped.
            ospUrl =
                data
                    .optString("osp_url", null)
                    ?.takeIf { !it.isNullOrBlank() }
                    ?: RemoteConfigHolder.primaryOspUrl().takeIf { it.isNotEmpty() }
                    ?: RemoteConfigHolder.fallbackOspUrl().takeIf { it.isNotEmpty() }
        } else if (isOspBundleResponse) {
            // In the bundle shape the active token is osp_2_token alone, so a bundle carrying only
            // osp_1_token leaves token null and enters the renewing jail below.
            if (osp1TokenAlt != null) credsMgr.saveOsp1Token(osp1TokenAlt)
            if (osp2TokenAlt != null) credsMgr.saveOsp2Token(osp2TokenAlt)
            credsMgr.saveLiveOsp(liveType!!)
            vodType?.takeIf { !it.isNullOrBlank() }?.let { credsMgr.saveVodOsp(it) }
            token = osp2TokenAlt
            // The bundle shape falls back to the remote-config fallback URL only, skipping the
            // primary.
            ospUrl =
                data
                    .optString("osp_url", null)
                    ?.takeIf { !it.isNullOrBlank() }
                    ?: RemoteConfigHolder.fallbackOspUrl().takeIf { it.isNotEmpty() }
        } else {
            // Legacy shape: the token may be null, and it is passed to saveLegacyOspPlayToken
            // together with the raw osp value.
            token =
                data
                    .optString("osp_token", null)
                    ?.takeIf { !it.isNullOrBlank() }
            ospUrl =
                data.optString("osp_url", null)?.takeIf { !it.isNullOrBlank() }
            credsMgr.saveLegacyOspPlayToken(token, osp)
            Log.i(
                TAG,
                "v2/v3 credential refresh — osp_token present: ${token != null}, osp=$osp"
            )
        }

        // Track server token rotation timestamp.
        // Multi-OSP bundle responses don't use this field.
        val tokenUpdateTime =
            if (!isOspBundleResponse) {
                // Kept only when positive; a missing value or 0 gives null, so the stored rotation
                // time is not moved.
                data.optLong("osp_token_update_time", 0L).takeIf { it > 0L }
            } else {
                null
            }

        // Compare old values before overwriting
        val oldToken = credsMgr.getB2CToken()
        val oldUrl = credsMgr.getStreamBaseUrl()
        val normalizedOldUrl = oldUrl?.let { it.trimEnd('/') }
        val normalizedNewUrl = ospUrl?.let { it.trimEnd('/') }

        // A change needs both the old and the new value, so a first login with no stored token or
        // URL never counts as changed.
        val tokenChanged = oldToken != null && token != null && oldToken != token
        val urlChanged =
            normalizedOldUrl != null &&
                normalizedNewUrl != null &&
                normalizedOldUrl != normalizedNewUrl

        if (tokenChanged || urlChanged) {
            Log.w(TAG, "⚠️ CREDENTIALS CHANGED: Token changed: $tokenChanged, URL changed: $urlChanged")
            if (urlChanged) {
                Log.w(TAG, "⚠️ URL BEFORE: $normalizedOldUrl")
                Log.w(TAG, "⚠️ URL AFTER:  $ospUrl")
            }
            // The token is re-saved below in every case.
            if (urlChanged && !tokenChanged) {
                Log.w(
                    TAG,
                    "⚠️ URL changed but token stayed the same — old token may not work on new server. Forcing token re-save to ensure consistency."
                )
            }
        }

        // Handle null token - show renewing jail
        if (token == null) {
            // The null-token path enters the jail, clears the token and blanks the stream URL. It
            // leaves account fields, ACS data and the TTL untouched, and the return skips the jail
            // exit further down.
            Log.w(TAG, "B2C token is NULL - showing renewing jail")
            isInRenewingJail = true
            _renewingJailState.value = true

            credsMgr.clearB2CToken()

            credsMgr.saveStreamBaseUrl("")

            onCredentialsNullListener?.let { listener ->
                handler.post { listener() }
            }
            return
        }

        // Save backend credentials

        if (ospUrl != null) {
            // The server URL, the content base URL and the stream base URL are written only when a
            // URL was found; otherwise the stored ones stay.
            credsMgr.saveServerUrl(ospUrl)
        }

        // Update content repository base URL
        if (ospUrl != null) {
            contentRepository?.updateBaseUrl(ospUrl)
        }

        // Persist token + stream base.
        credsMgr.saveB2CToken(token)
        if (ospUrl != null) {
            credsMgr.saveStreamBaseUrl(ospUrl)
        }

        // Advances only on a real change with a newer time. Example: stored 1000, reply 1200 with
        // a changed token, so 1200 is saved; a reply of 900 is ignored.
        if ((tokenChanged || urlChanged) && tokenUpdateTime != null && tokenUpdateTime > lastProcessedTokenUpdateTime
        ) {
            lastProcessedTokenUpdateTime = tokenUpdateTime
            credsMgr.saveLastProcessedTokenUpdateTime(tokenUpdateTime)
        }

        // ACS fields are read here but written only at the end, after any jail exit.
        val acsUrl = data.optString("acs_url", null)?.takeIf { !it.isNullOrBlank() }
        val acsIp = data.optString("acs_ip", null)?.takeIf { !it.isNullOrBlank() }
        val acsApiToken =
            data.optString("acs_api_token", null)?.takeIf { !it.isNullOrBlank() }
        val acsEch = data.optBoolean("acs_ech", false)
        val acsDnsLookup = data.optBoolean("acs_dns_lookup", false)
        // The first non-blank of the three account-number keys wins.
        val accountNumber =
            data.optString("account_number", null)?.takeIf { !it.isNullOrBlank() }
                ?: data.optString("account_number_view", null)?.takeIf { !it.isNullOrBlank() }
                ?: data.optString("account_number_app", null)?.takeIf { !it.isNullOrBlank() }
        val email = data.optString("email", null)?.takeIf { !it.isNullOrBlank() }
        val maxConnections = data.optString("max_connections", null)?.takeIf { !it.isNullOrBlank() }
        val packageDuration =
            data.optString("package_duration", null)?.takeIf { !it.isNullOrBlank() }
        val expiryDate = data.optString("expiry_date", null)?.takeIf { !it.isNullOrBlank() }

        // Missing fields keep their stored values; nothing is cleared on this path.
        if (accountNumber != null) {
            credsMgr.saveAccountNumber(accountNumber)
        }

        if (email != null) {
            credsMgr.saveEmail(email)
        }

        if (maxConnections != null) {
            credsMgr.saveMaxConnections(maxConnections)
        }

        if (packageDuration != null) {
            credsMgr.savePackageDuration(packageDuration)
        }

        if (expiryDate != null) {
            credsMgr.saveExpDate(expiryDate)
        }

        data.optString("stream_format", null)?.takeIf { !it.isNullOrBlank() }?.let { fmt ->
            credsMgr.saveStreamFormat(fmt)
        }

        // If we were in renewing jail and now have credentials, exit jail and notify UI
        if (isInRenewingJail) {
            // The jail is left only after the new token and URL are persisted, so anything
            // reacting to credentialsRestored or the listener reads the new values.
            isInRenewingJail = false
            _renewingJailState.value = false

            // Set restored event
            _credentialsRestored.value = System.currentTimeMillis()

            onCredentialsRestoredListener?.let { listener ->
                handler.post { listener() }
            }
        }

        // Saved only when both the URL and the API token are present; the IP and account number
        // may be null.
        if (acsUrl != null && acsApiToken != null) {
            credsMgr.saveAcsCredentials(
                acsUrl,
                acsIp,
                acsApiToken,
                accountNumber,
                acsEch,
                acsDnsLookup
            )
        }

        // Reset credentials TTL since we confirmed all credentials are still valid
        credsMgr.resetCredentialsTTL()
    }

    /** Performs credential refresh via Cronet POST request to device_status endpoint. */
    internal suspend fun refreshCredentialsViaCronet(
        deviceKey: String,
        deviceId: String?
    ): RefreshResult {
        // With Cronet not ready the call returns FAILED before any state is read, so a pending
        // refresh token is not touched.
        val cronetManager = CronetManager.getInstance()
        if (!cronetManager.isInitialized) {
            Log.e(TAG, "Cronet not initialized, cannot refresh credentials")
            return RefreshResult.FAILED
        }

        val credsMgr =
            credentialsManager ?: return RefreshResult.FAILED
        try {
            // An empty string when no tracker is set; it is sent as null further down.
            val acsId = activityTracker?.onScreen ?: ""
            val traceId = activityTracker?.acsToken

            // Both values are captured before the request, so pending handling follows the token
            // state at send time, not any token saved while the call runs.
            val tokenStatus = if (credsMgr.getB2CToken() != null) "authorized" else "pending"
            val canGateCredentials = credsMgr.getB2CToken() != null

            // A non-null r1 turns on the 20s cap, turns off the network retry, and makes most
            // failure paths call restorePendingRefreshTokenIfValid.
            val sendTokens = credsMgr.getTokensForRequest()
            if (sendTokens.r1 != null) {
                Log.w(TAG, "⚠️ Sending r1 (one-time use) - 20 second timeout active")
            }

            val utcTimeFormat =
                java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    java.util.Locale.US
                )
            utcTimeFormat.timeZone = java.util.TimeZone.getTimeZone("UTC")
            // Local time is formatted without an offset; the zone ID is sent separately in
            // timeZone.
            val localTimeFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            val now = java.util.Date()

            val utcTime = utcTimeFormat.format(now)
            val localTime = localTimeFormat.format(now)
            val timezone = java.util.TimeZone.getDefault().id

            val requestBody =
                DeviceStatusRequest(
                    "bp_7559_1000280",
                    deviceKey = deviceKey,
                    deviceDrmId = deviceId ?: "",
                    appStatus = tokenStatus,
                    appVersion = "10.0.0280 Teal Drift",
                    deviceType = detectDeviceType(),
                    deviceModel = android.os.Build.MODEL ?: "",
                    deviceManufacturer = android.os.Build.MANUFACTURER ?: "",
                    deviceBrand = android.os.Build.BRAND ?: "",
                    deviceDevice = android.os.Build.DEVICE ?: "",
                    androidVersion = android.os.Build.VERSION.RELEASE ?: "",
                    androidSdk = android.os.Build.VERSION.SDK_INT,
                    utc = utcTime,
                    localTime = localTime,
                    timeZone = timezone,
                    accessToken = sendTokens.a1,
                    macAddress = "",
                    deviceDisplayName = buildDeviceDisplayName(),
                    a1 = sendTokens.a1,
                    r1 = sendTokens.r1,
                    onScreen = (if (acsId.isNullOrBlank()) null else acsId),
                    acsToken = (if (traceId.isNullOrBlank()) null else traceId)
                )

            // Serialized with whichever Moshi instance is current, which is the shared one after
            // initialize.
            val requestBodyJson =
                moshi
                    .adapter(DeviceStatusRequest::class.java)
                    .toJson(requestBody)
            val url = credsMgr.getDeviceStatusUrl()

            // With r1, the whole exchange, failover included, is capped at 20s, and a null
            // response means the cap was hit.
            var response: CronetResponse? =
                if (sendTokens.r1 != null) {
                    withTimeoutOrNull(20_000L) {
                        executeCronetPostWithDnsFailover(url, requestBodyJson, cronetManager)
                    }
                } else {
                    executeCronetPostWithDnsFailover(url, requestBodyJson, cronetManager)
                }

            // Without r1, a missing or non-positive code leads to one more attempt after the
            // policy's first backoff delay; that attempt's result is final.
            if (sendTokens.r1 == null && (response == null || response!!.code <= 0)) {
                Log.w(TAG, "Credential refresh network failure — one retry (a1-only)")
                kotlinx.coroutines.delay(GetRetryPolicy.backoffDelayMs(0))
                response = executeCronetPostWithDnsFailover(url, requestBodyJson, cronetManager)
            }

            // With r1, a timeout returns FAILED here, while a -1 reply within 20s falls through to
            // the HTTP-failure branch below, which also restores.
            if (sendTokens.r1 != null && response == null) {
                Log.w(TAG, "⚠️ Sent r1 but no response in 20s - will retry on next refresh cycle")
                credsMgr.restorePendingRefreshTokenIfValid()
                return RefreshResult.FAILED
            }

            // Only a 200 with a non-empty body is parsed; any other status, other 2xx codes
            // included, goes to the failure branch.
            if (response != null && response!!.code == 200 && response!!.body.isNotEmpty()) {
                try {
                    val jsonResponse = JSONObject(response!!.body)

                    // Relink or revoke is checked before pending and before success, so such a
                    // reply logs out even if success is true.
                    val deviceKeyRejectStatus = jsonIndicatesRelinkRequired(jsonResponse)
                    if (deviceKeyRejectStatus != null) {
                        forceLogout("device_status_$deviceKeyRejectStatus")
                        return RefreshResult.PENDING_NOT_AUTHORIZED
                    }

                    val statusPending = jsonIndicatesPending(jsonResponse)
                    if (statusPending) {
                        // With a stored token, a pending reply starts the 120s watch, or leaves a
                        // running one as it is; without a token it just waits for the next tick.
                        if (canGateCredentials) {
                            startPendingConfirmationWatch("device_status_pending")
                            return RefreshResult.PENDING_AUTHORIZED
                        }
                        Log.w(TAG, "Server returned status=pending - will retry on next refresh cycle")
                        return RefreshResult.PENDING_NOT_AUTHORIZED
                    }

                    // A missing success field counts as false.
                    val success = jsonResponse.optBoolean("success", false)
                    if (!success) {
                        val message = jsonResponse.optString("message", "Unknown error")
                        Log.w(TAG, "API returned success=false: $message - will retry on next refresh cycle")
                        if (sendTokens.r1 != null) {
                            credsMgr.restorePendingRefreshTokenIfValid()
                        }
                        return RefreshResult.FAILED
                    }

                    val data = jsonResponse.optJSONObject("data")
                    if (data == null) {
                        Log.w(TAG, "Response missing 'data' object - will retry on next refresh cycle")
                        if (sendTokens.r1 != null) {
                            credsMgr.restorePendingRefreshTokenIfValid()
                        }
                        return RefreshResult.FAILED
                    }

                    // A reply with a data object ends any running watch, including the watch that
                    // may be making this call.
                    clearPendingConfirmationWatch()

                    // Save new tokens from response
                    val newA1 =
                        data.optString("a1", null)?.takeIf { !it.isNullOrBlank() }
                    val newR1 =
                        data.optString("r1", null)?.takeIf { !it.isNullOrBlank() }

                    credsMgr.updateTokensFromResponse(newA1, newR1)

                    // When r1 was sent and neither token came back, the pending refresh token is
                    // restored, but the reply is still processed and OK is returned.
                    if (sendTokens.r1 != null && newA1 == null && newR1 == null) {
                        Log.w(
                            TAG,
                            "⚠️ Sent r1 but no new tokens in response - will retry on next refresh cycle"
                        )
                        credsMgr.restorePendingRefreshTokenIfValid()
                    }

                    processCredentialResponse(data, credsMgr)

                    return RefreshResult.OK
                } catch (e: org.json.JSONException) {
                    Log.e(
                        TAG,
                        "Failed to parse credential response JSON: ${e.message} - will retry on next refresh cycle"
                    )
                    if (sendTokens.r1 != null) {
                        credsMgr.restorePendingRefreshTokenIfValid()
                    }
                    return RefreshResult.FAILED
                }
            } else {
                Log.w(
                    TAG,
                    "Credential refresh failed with HTTP ${response?.code ?: "null"} - will retry on next refresh cycle"
                )

                if (sendTokens.r1 != null) {
                    credsMgr.restorePendingRefreshTokenIfValid()
                }
                return RefreshResult.FAILED
            }
        } catch (e: Exception) {
            // The outer catch logs and falls through to FAILED; it does not call
            // restorePendingRefreshTokenIfValid.
            Log.e(TAG, "Error during credential refresh via Cronet: ${e.message}")
        }
        return RefreshResult.FAILED
    }

    /** Resolves backend hostname to IP via DoH when primary DNS/CDN fails. */
    private suspend fun resolveViaDoH(host: String, cronetManager: CronetManager): String? = withContext(Dispatchers.IO) {
        // Resolvers are tried in list order, stopping at the first IP. A resolver failing any
        // check yields null and the next is tried; if all fail, the result is null.
        DNS_OVER_HTTPS_SERVERS.firstNotNullOfOrNull { dohUrl ->
            try {
                val encoded = java.net.URLEncoder.encode(host, "UTF-8")
                // Type 1 is the DNS A record type, which matches the IPv4 filter on the answers
                // below.
                val hexType = "0x1"
                val queryUrl = "$dohUrl?name=$encoded&type=$hexType"
                val response = executeCronetGet(queryUrl, cronetManager)
                if (response.code != 200 || response.body.isBlank()) return@firstNotNullOfOrNull null
                val json = JSONObject(response.body)
                // DNS response code 0 means the lookup succeeded; any other status skips this
                // resolver.
                if (json.optInt("Status", -1) != 0) return@firstNotNullOfOrNull null
                val answers = json.optJSONArray("Answer") ?: return@firstNotNullOfOrNull null
                for (i in 0 until answers.length()) {
                    val ans = answers.getJSONObject(i)
                    // Records that are not A records, such as CNAME steps in the answer chain, are
                    // skipped, and the first A record found is returned.
                    if (ans.optInt("type") != 1) continue
                    val ip = ans.optString("data", null)?.takeIf { !it.isNullOrBlank() }
                    if (ip != null) return@firstNotNullOfOrNull ip
                }
                null
            } catch (e: Exception) {
                null
            }
        }
    }

    /** Schedules the next refresh; background ticks run at 3× the interval. */
    internal fun scheduleNextRefresh(backgrounded: Boolean = false) {
        // Foreground ticks wait 174s; background ticks, or an explicit backgrounded=true, wait 3×
        // as long, which is 522s.
        if (!isRunning) return
        val multiplier = if (!backgrounded && appInForeground) 1L else 3L
        val delayMs = REFRESH_INTERVAL_MS * multiplier
        // The foreground flag is read when the tick is posted, so a later move to the background
        // does not change a delay already queued.
        handler.postDelayed(refreshRunnable, delayMs)
    }

    /**
     * Starts the 2-minute confirmation watch after receiving status=pending, unless one is already active.
     * Polls every 10 seconds (PENDING_CONFIRM_POLL_MS). On OK: session continues. On timeout: logout.
     */
    private fun startPendingConfirmationWatch(triggerReason: String) {
        // The check and the launch share the lock, so replies that are pending at the same time
        // start only one watch; a repeat pending reply during a watch does not extend its
        // deadline.
        synchronized(pendingConfirmLock) {
            val existing = pendingConfirmJob
            if (existing != null && existing.isActive) return
            pendingConfirmStartedAtMs = System.currentTimeMillis()
            Log.w(
                TAG,
                "Authorized app received status=pending ($triggerReason) — confirming for 120s (poll every 10s)"
            )
            pendingConfirmJob =
                scope.launch {
                    try {
                        // The deadline is fixed once, from the start time set just before the
                        // launch.
                        val deadline = pendingConfirmStartedAtMs + PENDING_CONFIRM_TIMEOUT_MS
                        while (isActive && System.currentTimeMillis() < deadline) {
                            delay(PENDING_CONFIRM_POLL_MS)
                            // Checked again after the sleep, so no poll is sent once the deadline
                            // has passed or the job is cancelled.
                            if (!isActive || System.currentTimeMillis() >= deadline) break
                            val cm = credentialsManager
                            // A missing manager or token, for example after a logout elsewhere,
                            // ends the watch without a timeout logout.
                            if (cm == null || cm.getB2CToken() == null) {
                                clearPendingConfirmationWatch()
                                return@launch
                            }
                            // A missing device key also returns early, which skips the timeout
                            // logout.
                            val deviceKey = cm.getDeviceKey() ?: return@launch
                            val deviceId = cm.getDeviceDrmId()
                            val startedAt = pendingConfirmStartedAtMs
                            // Each poll is a full refresh. A relink or revoke reply inside it
                            // calls forceLogout, which cancels this job, so the loop exits and the
                            // final logout below is skipped.
                            when (refreshCredentialsViaCronet(deviceKey, deviceId)) {
                                RefreshResult.OK -> {
                                    val elapsed =
                                        if (startedAt > 0L) System.currentTimeMillis() - startedAt else 0L
                                    Log.i(
                                        TAG,
                                        "Pending cleared after ${elapsed}ms — session continues"
                                    )
                                    clearPendingConfirmationWatch()
                                    return@launch
                                }

                                RefreshResult.PENDING_AUTHORIZED -> {
                                    startedAt.takeIf { it > 0L }
                                        ?.let { System.currentTimeMillis() - it } ?: 0L
                                }

                                RefreshResult.PENDING_NOT_AUTHORIZED,
                                RefreshResult.FAILED -> {
                                    // Keep polling until the deadline.
                                }

                            }
                        }
                        // Reached when the deadline passes while the job is still active; a watch
                        // cancelled by clearPendingConfirmationWatch skips the logout.
                        if (isActive) {
                            forceLogout("device_status_pending confirmed after 120s")
                        }
                    } finally {
                        // The reference is dropped under the lock so a later pending reply can
                        // start a new watch.
                        synchronized(pendingConfirmLock) {
                            pendingConfirmJob = null
                        }
                    }
                }
        }
    }

    /**
     * Resetting the start time to 0 returns pendingConfirmStartedAtMs to its no-watch value.
     */
    private fun clearPendingConfirmationWatch() {
        synchronized(pendingConfirmLock) {
            pendingConfirmJob?.cancel()
            pendingConfirmJob = null
            pendingConfirmStartedAtMs = 0L
        }
    }

    /**
     * Clears all credentials and any pending confirmation watch.
     */
    fun clearAllCredentials() {
        // Same teardown as forceLogout, but it does not publish forcedLogout, so observers of that
        // flow see no event.
        clearPendingConfirmationWatch()
        credentialsManager?.clearAll()
        isInRenewingJail = false
        _renewingJailState.value = false
    }

    /**
     * Mirrors _renewingJailState; processCredentialResponse reads it to decide whether to publish
     * a restore event.
     */
    @Volatile private var isInRenewingJail: Boolean = false

    /**
     * Initializes the credential refresh manager.
     */
    fun initialize(
        authRepo: AuthRepository,
        credsMgr: CredentialsManager,
        contentRepo: ContentRepository,
        activityTracker: ActivityTracker,
        sharedMoshi: Moshi
    ) {
        // Dependencies are replaced on every call, so later ticks use whatever was passed most
        // recently.
        this.authRepository = authRepo
        this.credentialsManager = credsMgr
        this.contentRepository = contentRepo
        this.activityTracker = activityTracker
        this.moshi = sharedMoshi

        // Initialize tracking variables
        lastProcessedTokenUpdateTime = credsMgr.getLastProcessedTokenUpdateTime()
    }

    fun initializeSecurityCertificateTracking() {
        _securityCertificateChanged.value = false
    }

    /**
     * True from startRefreshing until stopRefreshing, even during the gap between one poll ending
     * and the next tick.
     */
    fun isRefreshing(): Boolean = isRunning

    @Deprecated("Direct calls can cause restart loops")
    fun notifySecurityCertificateChanged() {
        Log.e(TAG, "⚠️ notifySecurityCertificateChanged() called directly - this can cause restart loops!")
    }

    fun registerProcessLifecycleObserver() {
        // Only the first call registers an observer; only onStart and onStop change
        // appInForeground, and the other callbacks are empty.
        if (processLifecycleRegistered) return
        processLifecycleRegistered = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {}

                override fun onStart(owner: LifecycleOwner) {
                    appInForeground = true
                }

                override fun onResume(owner: LifecycleOwner) {}

                override fun onPause(owner: LifecycleOwner) {}

                override fun onStop(owner: LifecycleOwner) {
                    appInForeground = false
                }

                override fun onDestroy(owner: LifecycleOwner) {}
            }
        )
    }

    /**
     * Resets the forced logout event to allow re-triggering.
     * Call this after handling the logout event.
     */
    fun resetForcedLogoutEvent() {
        _forcedLogout.value = 0L
    }

    /**
     * Resets the security certificate change flag.
     * Call this after manually handling the certificate change.
     */
    fun resetSecurityCertificateFlag() {
        _securityCertificateChanged.value = false
    }

    /** Starts the periodic credential refresh with an immediate poll. */
    fun startRefreshing() {
        // A second start while running is ignored, so the runnable is never queued twice by this
        // method.
        if (isRunning) return

        isRunning = true
        Log.i(TAG, "Starting credential refresh — immediate device_status poll")
        // Posts an immediate tick; after its poll, each tick schedules the next one itself.
        handler.post(refreshRunnable)
    }

    /** Stops the periodic credential refresh and any pending confirmation watch. */
    fun stopRefreshing() {
        isRunning = false
        // Example: a tick that captured generation 5 is still polling when stop raises the counter
        // to 6, so that tick finishes without rescheduling.
        refreshGeneration++
        // This removes only a queued tick. A poll already running finishes, then does not
        // schedule another tick because its generation is stale.
        handler.removeCallbacks(refreshRunnable)
        // Also ends the pending watch, so no timeout logout fires after refreshing stops.
        clearPendingConfirmationWatch()
    }
}
