package com.drareza.data.api

import android.os.SystemClock
import android.util.Log
import app.catalog.StartupTracer
import app.epg.WatchedRowMapper
import app.remoteconfig.PlayTemplateSelection
import app.template.PlayTemplateBuilder
import com.drareza.data.model.RailsChannel
import com.drareza.data.model.RailsChannelChunk
import com.drareza.network.ApiException
import com.drareza.network.RequestPriority
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun ContentApiService.getChannelChunkByUrl(chunkBaseUrl: String, chunk: Int): Result<RailsChannelChunk> =
    withContext(Dispatchers.IO) {
        runCatching {
            // A trailing ".json", ignoring surrounding whitespace, selects the single-section
            // path. Any other URL is treated as a chunk base and fetched as "<base>_<chunk>.json".
            if (chunkBaseUrl.trim().endsWith(".json", ignoreCase = true)) {
                if (ContentApiService.isLegacyLiveCatalogUrl(chunkBaseUrl)) {
                    // Any cached copy is evicted before the 410 is thrown.
                    jsonCacheStore.evict(chunkBaseUrl)
                    throw ApiException(410, "Legacy live catalog URL rejected: $chunkBaseUrl")
                }
                val fetchBegin = SystemClock.elapsedRealtime()
                val sectionResponse = cdnGet(chunkBaseUrl)
                val fetchMs = SystemClock.elapsedRealtime() - fetchBegin
                if (!sectionResponse.isSuccessful) {
                    throw ApiException(sectionResponse.statusCode, "Request failed: ${sectionResponse.statusCode}")
                }
                val sectionJson = JSONObject(sectionResponse.body)
                val isLiveSection = chunkBaseUrl.contains("/v10/live_tv/") ||
                    chunkBaseUrl.contains("/v11/24_7/") ||
                    chunkBaseUrl.contains("/v11/18/jsons/")
                // Live sections must contain channels. Other sections must contain play slots.
                val sectionOk = if (isLiveSection) {
                    ContentApiService.sectionJsonHasChannels(sectionJson)
                } else {
                    ContentApiService.sectionJsonHasPlaySlots(sectionJson)
                }
                if (!sectionOk) {
                    // Any cached copy of this URL is dropped before rejecting, and the failure
                    // comes back as a 422 inside the Result.
                    jsonCacheStore.evict(chunkBaseUrl)
                    val reason = if (isLiveSection) {
                        "Live section has no channels: $chunkBaseUrl"
                    } else {
                        "Live section has no play slots (legacy JSON rejected): $chunkBaseUrl"
                    }
                    throw ApiException(422, reason)
                }
                // The response is cached only after it passes validation, so a body rejected above
                // is never stored by this call.
                jsonCacheStore.storeResponse(chunkBaseUrl, sectionResponse)

                val parseBegin = SystemClock.elapsedRealtime()
                val json = JSONObject(sectionResponse.body)
                val isAdultSection = jsonTruthy(json, "is_adult_cat")
                val jsonLabel = chunkBaseUrl.substringAfterLast('/').ifBlank { "live_section.json" }
                val sourceLabel = apiClient.jsonSourceForLog(chunkBaseUrl)
                // parseMs covers only the second parse and the label lookups, not the validation
                // parse above.
                val parseMs = SystemClock.elapsedRealtime() - parseBegin
                StartupTracer.logJsonLoad(
                    jsonLabel,
                    sourceLabel,
                    fetchMs,
                    parseMs,
                    sectionResponse.body.toByteArray().size,
                    false,
                )
                val chArr = json.optJSONArray("channels") ?: JSONArray()
                val channels = ArrayList<RailsChannel>(chArr.length())
                for (i in 0 until chArr.length()) {
                    // Entries that are not JSON objects are skipped rather than failing the chunk.
                    val o = chArr.optJSONObject(i) ?: continue
                    val isLiveValue = if (o.has("is_live")) o.opt("is_live") else null
                    // Only a JSON boolean true counts as live, so "true" or 1 do not. The
                    // description keeps the raw form and type for logging.
                    val isLiveLive = isLiveValue == true
                    val isLiveValueDesc = when {
                        !o.has("is_live") -> "absent"
                        isLiveValue == JSONObject.NULL -> "null"
                        isLiveValue is Boolean -> "$isLiveValue(boolean)"
                        isLiveValue is String -> "\"$isLiveValue\"(string)"
                        isLiveValue is Number -> "$isLiveValue(number)"
                        else -> "$isLiveValue(unknown)"
                    }
                    // Live sections build no templates, so the channel gets a null first template
                    // and empty template and source lists.
                    val templates = if (isLiveSection) {
                        emptyList<PlayTemplateSelection>()
                    } else {
                        PlayTemplateBuilder.buildTemplates(
                            pu2Hls = o.optString("pu2_hls").takeIf { it.isNotBlank() },
                            pu2Ts = o.optString("pu2_ts").takeIf { it.isNotBlank() },
                            pu1Hls = o.optString("pu1_hls").takeIf { it.isNotBlank() },
                            pu1Ts = o.optString("pu1_ts").takeIf { it.isNotBlank() },
                            slot2Hls = o.optString("slot_2_hls").takeIf { it.isNotBlank() },
                            slot2Ts = o.optString("slot_2_ts").takeIf { it.isNotBlank() },
                            slot1Hls = o.optString("slot_1_hls").takeIf { it.isNotBlank() },
                            slot1Ts = o.optString("slot_1_ts").takeIf { it.isNotBlank() },
                        )
                    }
                    // Any one of these marks the channel adult. A section-level flag marks every
                    // channel in it.
                    val isAdult = jsonTruthy(o, "is_adult_ch") ||
                        isAdultSection ||
                        jsonTruthy(o, "is_adult") ||
                        o.optInt("is_adult", 0) == 1
                    val adtMediaDuration = adultDurationSecs(o)
                    // An explicit duration string wins. Otherwise the numeric adult duration is
                    // formatted, and the duration stays null if that is also absent.
                    val duration = o.optString("duration").takeIf { it.isNotBlank() }
                        ?: adtMediaDuration?.let { formatAdultPlayTime(it) }
                    channels.add(
                        RailsChannel(
                            o.optString("name"),
                            o.optString("short_id").takeIf { it.isNotBlank() }
                                ?: o.optString("channel_id").takeIf { it.isNotBlank() }
                                ?: o.optString("id"),
                            isAdult,
                            null,
                            templates.firstOrNull()?.template,
                            templates.map { it.template },
                            templates.map { it.sourceKey },
                            o.optString("logo_url").takeIf { it.isNotBlank() }
                                ?: o.optString("image_url").takeIf { it.isNotBlank() },
                            WatchedRowMapper.normalizeEpgUrl(o.optString("epg_url")),
                            isLiveLive,
                            isLiveValueDesc,
                            duration,
                            adtMediaDuration,
                        )
                    )
                }
                // A single-section file is reported as chunk 1 of 1. compiledAt is 0 when
                // "updated" is absent.
                val result = RailsChannelChunk(
                    catId = json.optString("cat_id"),
                    chunkId = 1,
                    totalChunks = 1,
                    compiledAt = json.optLong("updated", 0L),
                    channels = channels,
                )
                Log.i(
                    "ContentApiService",
                    "Loaded v10 section ${json.optString("cat_id")} from $chunkBaseUrl: ${channels.size} channels",
                )
                result
            } else {
                // For example, "a/movies.json/" with chunk 2 becomes "a/movies", which is then
                // fetched as "a/movies_2.json".
                val baseUrl = chunkBaseUrl.trimEnd('/').removeSuffix(".json")
                val fetchBegin = SystemClock.elapsedRealtime()
                apiClient.get(
                    "${baseUrl}_$chunk.json",
                    emptyMap(),
                    RequestPriority.CATALOG,
                    true,
                ).let { response ->
                    val fetchMs = SystemClock.elapsedRealtime() - fetchBegin
                    if (!response.isSuccessful) throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
                    val parseBegin = SystemClock.elapsedRealtime()
                    // A body that parses to null is reported with the response status, even though
                    // that status was successful.
                    val parsed = apiClient.moshi.adapter(RailsChannelChunk::class.java)
                        .fromJson(response.body)
                        ?: throw ApiException(response.statusCode, "Failed to parse response")
                    val jsonLabel = apiClient.jsonFilenameForLog("${baseUrl}_$chunk.json")
                    val sourceLabel = apiClient.jsonSourceForLog("${baseUrl}_$chunk.json")
                    val parseMs = SystemClock.elapsedRealtime() - parseBegin
                    StartupTracer.logJsonLoad(
                        jsonLabel,
                        sourceLabel,
                        fetchMs,
                        parseMs,
                        response.body.toByteArray().size,
                        true,
                    )
                    parsed
                }
            }
        }
    }
