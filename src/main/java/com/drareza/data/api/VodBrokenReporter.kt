/*
 * Reports a VOD title that failed to play to a backend endpoint, and gives the caller its
 * user-facing message at once. reportBroken normalizes the kind, dedupes on a "kind:id" key using
 * two concurrent sets, runs the callback synchronously and then posts a JSON body on a background
 * IO scope. reportedKeys holds keys that are reported or being reported; a failed post removes the
 * key so a later call can retry. inFlightKeys is cleared in finally when the post ends. A toast
 * returned by the server is only logged, so the caller always sees the local text.
 */
package com.drareza.data.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import android.os.Build
import android.util.Log
import app.remoteconfig.RemoteConfigHolder
import com.drareza.data.profile.ProfileManager
import com.drareza.data.repository.CredentialsManager
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Reports unplayable VOD titles to `/v11/vod/broken`.
 * Deduplicates by [kind:contentId] and hands the caller a user-facing toast message immediately.
 */
class VodBrokenReporter(
    private val apiClient: CronetApiClient,
    private val credentialsManager: CredentialsManager,
    private val profileManager: ProfileManager,
) {
    companion object {
        private const val TAG = "VOD_BROKEN"
        /**
         * This is the same text toastForTitle gives for a null or unusable title.
         */
        const val DEFAULT_TOAST =
            "This title would not play. We have unpublished it and will attempt to repair or " +
                "replace the stream. We will send you a text message when it is back in the " +
                "catalogue and available to play."
    }

    /**
     * SupervisorJob keeps one failed report from cancelling the other launches in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val inFlightKeys = ConcurrentHashMap.newKeySet<String>()
    private val reportedKeys = ConcurrentHashMap.newKeySet<String>()

    /**
     * The toast is computed on-device and the POST /v11/vod/broken call is fire-and-forget.
     *
     * [callback] is invoked synchronously with the locally-computed toast text, before
     * any network round-trip.
     */
    fun reportBroken(
        kind: String,
        contentId: String,
        title: String?,
        reason: String,
        errorCode: String?,
        errorSummary: String?,
        playUrl: String?,
        callback: ((String) -> Unit)? = null,
    ) {
        // A blank id returns before the callback, so the caller gets no toast in that case.
        val id = contentId.trim()
        if (id.isBlank()) return

        // Examples: "Series" maps to "episode", "ADULT" maps to "xxx", and "tv" or any other
        // unknown kind falls to "movie".
        val kindNorm =
            when (kind.lowercase()) {
                "episode", "series" -> "episode"
                "xxx", "adult" -> "xxx"
                else -> "movie"
            }
        val key = "$kindNorm:$id"
        if (!reportedKeys.add(key)) {
            Log.d(TAG, "deduped content=$id (already reported)")
            callback?.invoke(toastForTitle(title))
            return
        }
        // This covers the gap after a failed post has removed the key from reportedKeys but before
        // finally has cleared inFlightKeys. Undoing the add keeps the key retryable once that post
        // finishes.
        if (!inFlightKeys.add(key)) {
            Log.d(TAG, "deduped content=$id (in flight)")
            reportedKeys.remove(key)
            callback?.invoke(toastForTitle(title))
            return
        }
        // Compute the toast immediately from what is known on-device at report time.
        val toast = toastForTitle(title)
        callback?.invoke(toast)

        // Null fields such as a missing title or errorCode are left out of the JSON, because
        // JSONObject.put with a null value drops the key.
        val body = JSONObject().apply {
            put("kind", kindNorm)
            put("content_id", id)
            put("title", title)
            put("reason", reason)
            put("error_code", errorCode)
            put("error_summary", errorSummary)
            put("play_url", playUrl)
            put("account_number", credentialsManager.getAccountNumber())
            put("email", credentialsManager.getEmail())
            put("profile_account_number", profileManager.getCurrentProfileAccountNumber())
            put("device_key", credentialsManager.getDeviceKey())
            put("device_model", Build.MODEL)
            put("android_version", Build.VERSION.RELEASE)
            put("app_package", "com.bitplayerv10")
            put("app_version", "10.0.0280 Teal Drift")
        }

        scope.launch {
            // The base URL is read when the coroutine runs, not when reportBroken is called.
            val base = RemoteConfigHolder.getApiBaseUrl().trimEnd('/')
            val url = "$base/v11/vod/broken"
            try {
                try {
                    Log.i(TAG, "posting kind=$kindNorm id=$id url=$url reason=$reason")
                    val resp = apiClient.post(
                        url,
                        body.toString(),
                        emptyMap(),
                        15_000L,
                        RequestPriority.AUTH,
                    )
                    // On a non-success status the key leaves reportedKeys, so the same title can
                    // be reported again.
                    if (!resp.isSuccessful) {
                        Log.w(TAG, "post_failed kind=$kindNorm id=$id status=${resp.statusCode} body=${resp.body.take(160)}")
                        reportedKeys.remove(key)
                    } else {
                        // A blank or unparseable toast_message falls back to the local toast.
                        // Either way the result only reaches the log below.
                        val serverToast = parseToast(resp.body) ?: toast
                        Log.i(TAG, "ok kind=$kindNorm id=$id status=${resp.statusCode} body=${resp.body.take(160)}")
                        if (serverToast != toast) {
                            Log.i(TAG, "server_toast kind=$kindNorm id=$id msg=${serverToast.take(120)}")
                        }
                    }
                } catch (e: Exception) {
                    // A thrown request error is handled like a failed status: the key is freed for
                    // a retry.
                    Log.w(TAG, "post_failed kind=$kindNorm id=$id: ${e.message}")
                    reportedKeys.remove(key)
                }
            } finally {
                // This runs on success, failure or cancellation, so a key never stays stuck in
                // flight.
                inFlightKeys.remove(key)
            }
        }
    }

    /**
     * Returns null when the body is not a JSON object or toast_message is missing or blank.
     */
    private fun parseToast(raw: String): String? {
        return try {
            val o = JSONObject(raw)
            o.optString("toast_message", "").ifBlank { null }
        } catch (_: Exception) {
            null
        }
    }

    // Locally-computed toast text; falls back to "This title" when the title is missing or "Unknown".
    fun toastForTitle(title: String?): String {
        // "  Unknown " trims to "Unknown" and becomes "This title"; "Dune" gives "Dune would not
        // play. …".
        val label = title?.trim()?.takeIf { it.isNotEmpty() && it != "Unknown" } ?: "This title"
        return "$label would not play. We have unpublished it and will attempt to repair or " +
            "replace the stream. We will send you a text message when it is back in the " +
            "catalogue and available to play."
    }
}
