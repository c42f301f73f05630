/*
 * Holds the API client used for now/next requests and parses now/next JSON. Each of the optional
 * "now" and "next" objects gives a trimmed title plus start and stop epochs.
 */
package app.epg

import com.drareza.network.CronetApiClient
import org.json.JSONObject

class EpgNowNextFetcher(
    val apiClient: CronetApiClient,
) {
    companion object {
        /**
         * Headers that disable caching, passed with the now/next GET in NowNextFetchTask.
         */
        val headers =
            mapOf(
                "Cache-Control" to "no-cache, no-store, max-age=0",
                "Pragma" to "no-cache",
            )

        /**
         * Throws a JSONException when the body is not a JSON object; NowNextFetchTask catches it.
         * If "now" or "next" is missing, that half's fields stay null.
         */
        fun parseNowNext(json: String): NowNext {
            val root = JSONObject(json)
            val now = root.optJSONObject("now")
            val next = root.optJSONObject("next")

            fun optPositiveLong(
                obj: JSONObject?,
                key: String,
            ): Long? {
                // Absent, null, zero or negative values all become null. For example, 0 or -5
                // gives null and 1700 gives 1700; a non-numeric value falls back to 0, so it also
                // becomes null.
                if (obj == null || !obj.has(key) || obj.isNull(key)) return null
                return obj.optLong(key, 0L).takeIf { it > 0L }
            }

            // A missing or whitespace-only title is trimmed to empty and stored as null.
            return NowNext(
                nowTitle =
                    now
                        ?.optString("title")
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() },
                nowStartEpoch = optPositiveLong(now, "start_epoch"),
                nowStopEpoch = optPositiveLong(now, "stop_epoch"),
                nextTitle =
                    next
                        ?.optString("title")
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() },
                nextStartEpoch = optPositiveLong(next, "start_epoch"),
                nextStopEpoch = optPositiveLong(next, "stop_epoch"),
            )
        }
    }
}
