/*
 * Streams a rails channel chunk object into RailsChannelChunk, accepting several alternative key
 * names and loosely typed values. fromJson reads the chunk header fields and hands each element of
 * the content or channels array to readRailsChannel. That method collects raw fields, picks one
 * channel key, turns the pu and slot URLs into ordered play templates through PlayTemplateBuilder
 * and derives a duration label. toJson writes back only the header and each channel's name, key,
 * adult flag, number and durations, so playback URLs, logo, EPG and live data are not kept across
 * a write and read cycle.
 */
package com.drareza.network

import com.drareza.data.model.RailsChannel
import com.drareza.data.model.RailsChannelChunk
import com.squareup.moshi.JsonAdapter
import playtemplate.PlayTemplateBuilder

/**
 * Hand-written streaming adapter for rails channel chunks.
 */
internal object RailsChannelChunkJsonAdapter : JsonAdapter<RailsChannelChunk>() {
    /**
     * Formats whole seconds as a label, clamping negatives to zero and dropping the hours or
     * minutes part when it is zero. For 3725: hours 1, minutes 125/60 = 2, seconds 5, giving "1 hr
     * 2 min 5 secs"; 61 gives "1 min 1 sec" and -5 gives "0 secs".
     */
    private fun formatAdultPlayTime(totalSec: Int): String {
        val s = totalSec.coerceAtLeast(0)
        val hours = s / 3600
        val minutes = (s % 3600) / 60
        val seconds = s % 60
        val secondsUnit = if (seconds == 1) "sec" else "secs"
        return when {
            hours > 0 -> "$hours ${if (hours == 1) "hr" else "hrs"} $minutes min $seconds $secondsUnit"
            minutes > 0 -> "$minutes min $seconds $secondsUnit"
            else -> "$seconds $secondsUnit"
        }
    }

    /**
     * Returns a non-blank string or null. Null tokens are consumed and any non-string value, such
     * as a number or object, is skipped, so the reader stays positioned on the next name.
     */
    private fun readOptionalString(reader: com.squareup.moshi.JsonReader): String? = when (reader.peek()) {
        com.squareup.moshi.JsonReader.Token.STRING ->
            reader.nextString().takeIf { it.isNotBlank() }
        com.squareup.moshi.JsonReader.Token.NULL -> {
            reader.nextNull<Unit>()
            null
        }
        else -> {
            reader.skipValue()
            null
        }
    }

    /**
     * Normalises the category id to text: the number 7 becomes "7" and a string is kept as is.
     * Null or any other token is consumed and yields an empty string.
     */
    private fun readCategoryId(reader: com.squareup.moshi.JsonReader): String = when (reader.peek()) {
        com.squareup.moshi.JsonReader.Token.NUMBER -> reader.nextInt().toString()
        com.squareup.moshi.JsonReader.Token.STRING -> reader.nextString()
        com.squareup.moshi.JsonReader.Token.NULL -> {
            reader.nextNull<Unit>()
            ""
        }
        else -> {
            reader.skipValue()
            ""
        }
    }

    /**
     * Reads one channel object. Fields start at defaults, so a missing key leaves an empty name, a
     * non-adult flag, a not-live state and no URLs. Keys are matched in any order, and later
     * duplicates overwrite earlier ones.
     */
    private fun readRailsChannel(reader: com.squareup.moshi.JsonReader): RailsChannel {
        var channelId: String? = ""
        var shortId: String? = ""
        var streamId = ""
        var name = ""
        var isLive = false
        // Records how is_live arrived, for rawIsLiveLog; it stays "absent" when the key never
        // appears.
        var isLiveRaw: String = "absent"
        var imgUrl: String? = null
        var epgUrl: String? = null
        var pu2Hls: String? = null
        var pu2Ts: String? = null
        var pu1Hls: String? = null
        var pu1Ts: String? = null
        var slot2Hls: String? = null
        var slot2Ts: String? = null
        var slot1Hls: String? = null
        var slot1Ts: String? = null
        var isAdult = 0
        var chNum: Int? = null
        var duration: String? = null
        var durationSecs: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "ch_num" -> when (reader.peek()) {
                    // Null and non-number tokens clear chNum. A later valid ch_num still wins, but
                    // a later bad one erases an earlier value.
                    com.squareup.moshi.JsonReader.Token.NUMBER -> chNum = reader.nextInt()
                    com.squareup.moshi.JsonReader.Token.NULL -> {
                        reader.nextNull<Unit>()
                        chNum = null
                    }
                    else -> {
                        reader.skipValue()
                        chNum = null
                    }
                }
                "name" -> name = reader.nextString()
                "duration" -> duration = readOptionalString(reader)
                "duration_sec", "duration_secs" -> when (reader.peek()) {
                    // Seconds may arrive as a number or a numeric string; positive values are kept, at least 1.
                    com.squareup.moshi.JsonReader.Token.NUMBER ->
                        reader.nextDouble()
                            .takeIf { it > 0.0 }
                            ?.toInt()
                            ?.coerceAtLeast(1)
                            ?.let { durationSecs = it }
                    // A numeric string is trimmed and parsed, so " 12.9 " becomes 12 and "0.3"
                    // becomes 1. Unparsable, zero or negative text leaves durationSecs as it was.
                    com.squareup.moshi.JsonReader.Token.STRING ->
                        reader.nextString()
                            .trim()
                            .toDoubleOrNull()
                            ?.takeIf { it > 0.0 }
                            ?.toInt()
                            ?.coerceAtLeast(1)
                            ?.let { durationSecs = it }
                    com.squareup.moshi.JsonReader.Token.NULL -> reader.nextNull<Unit>()
                    else -> reader.skipValue()
                }
                "stream_id" -> streamId = reader.nextString()
                // Fallback id, taken only while no non-blank channel_id has been read.
                "id" -> {
                    val v = reader.nextString()
                    if (channelId.isNullOrBlank()) channelId = v
                }
                "is_adult_ch" -> when (reader.peek()) {
                    // is_adult_ch maps to 0 or 1. The number 1, the string "true" in any letter
                    // case, or boolean true give 1; any other number, any other string or false
                    // gives 0. Other tokens are skipped without changing the flag.
                    com.squareup.moshi.JsonReader.Token.NUMBER -> isAdult = if (reader.nextInt() == 1) 1 else 0
                    com.squareup.moshi.JsonReader.Token.STRING ->
                        isAdult = if (reader.nextString().equals("true", ignoreCase = true)) 1 else 0
                    com.squareup.moshi.JsonReader.Token.BOOLEAN ->
                        isAdult = if (reader.nextBoolean()) 1 else 0
                    else -> reader.skipValue()
                }
                "is_adult" -> when (reader.peek()) {
                    // Unlike is_adult_ch, is_adult stores the number as given, so 2 stays 2, and
                    // any non-number resets the flag to 0. Whichever of the two keys comes last
                    // decides the value.
                    com.squareup.moshi.JsonReader.Token.NUMBER -> isAdult = reader.nextInt()
                    else -> {
                        reader.skipValue()
                        isAdult = 0
                    }
                }
                "image_url" -> readOptionalString(reader)?.let { imgUrl = it }
                "logo_url" -> readOptionalString(reader)?.let { imgUrl = it }
                "epg_url" -> epgUrl = readOptionalString(reader)
                "pu2_hls" -> pu2Hls = readOptionalString(reader)
                "pu2_ts" -> pu2Ts = readOptionalString(reader)
                "pu1_hls" -> pu1Hls = readOptionalString(reader)
                "pu1_ts" -> pu1Ts = readOptionalString(reader)
                "slot_1_hls" -> slot1Hls = readOptionalString(reader)
                "slot_1_ts" -> slot1Ts = readOptionalString(reader)
                "slot_2_hls" -> slot2Hls = readOptionalString(reader)
                "slot_2_ts" -> slot2Ts = readOptionalString(reader)
                "channel_id" -> channelId = reader.nextString()
                "short_id" -> shortId = reader.nextString()
                "is_live" -> when (reader.peek()) {
                    // Only the exact lowercase string "true" counts as live, so "True" or "1"
                    // gives false. The raw text is kept in quotes in isLiveRaw.
                    com.squareup.moshi.JsonReader.Token.STRING -> {
                        val rawStr = reader.nextString()
                        isLive = rawStr == "true"
                        isLiveRaw = "\"$rawStr\"(string)"
                    }
                    com.squareup.moshi.JsonReader.Token.NULL -> {
                        reader.nextNull<Unit>()
                        isLive = false
                        isLiveRaw = "null"
                    }
                    com.squareup.moshi.JsonReader.Token.BOOLEAN -> {
                        isLive = reader.nextBoolean()
                        isLiveRaw = "$isLive(boolean)"
                    }
                    else -> {
                        // For numbers or other tokens, isLive keeps its previous value and only
                        // the log text changes to "unknown".
                        reader.skipValue()
                        isLiveRaw = "unknown"
                    }
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // The key prefers a non-blank channel_id (or the id fallback), then a non-blank short_id,
        // then stream_id, which may itself be empty. For channel_id "", short_id "ab" and
        // stream_id "9", the key is "ab".
        val channelKey = (channelId?.takeIf { it.isNotBlank() }
            ?: shortId?.takeIf { it.isNotBlank() }
            ?: streamId)
        // PlayTemplateBuilder receives the sources in this order, and its first result becomes the
        // primary template below.
        val playTemplates = PlayTemplateBuilder.fromPu(
            pu2Hls,
            pu2Ts,
            pu1Hls,
            pu1Ts,
            slot2Hls,
            slot2Ts,
            slot1Hls,
            slot1Ts,
        )
        // This is null when no template was built, and the list fields below are then empty.
        val primaryPlayTemplate = playTemplates.firstOrNull()?.template
        // An explicit duration string wins. Otherwise a positive seconds value is formatted, so
        // duration_secs 90 on its own yields "1 min 30 secs".
        return RailsChannel(
            name = name,
            streamId = channelKey,
            isAdult = isAdult,
            chNum = chNum,
            playUrlTemplate = primaryPlayTemplate,
            playUrlTemplates = playTemplates.map { it.template },
            playSourceKeys = playTemplates.map { it.sourceKey },
            logoUrl = imgUrl,
            epgUrl = epgUrl,
            isLive = isLive,
            rawIsLiveLog = isLiveRaw,
            duration = duration ?: durationSecs?.let { formatAdultPlayTime(it) },
            durationSecs = durationSecs,
        )
    }

    /**
     * cat_id and category write the same field, so the last one present wins, and a missing
     * category leaves it empty. Missing counters and timestamp stay at zero.
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): RailsChannelChunk {
        var category = ""
        var chunkVal = 0
        var totalVal = 0
        var updatedVal = 0L
        val channels = mutableListOf<RailsChannel>()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "cat_id" -> category = readCategoryId(reader)
                "category" -> category = readCategoryId(reader)
                "chunk" -> chunkVal = reader.nextInt()
                "total_chunks" -> totalVal = reader.nextInt()
                "updated" -> updatedVal = reader.nextLong()
                "content", "channels" -> {
                    // Both content and channels append to one list, so an object carrying both
                    // arrays yields their channels concatenated in reading order.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        channels += readRailsChannel(reader)
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // A chunk with channels but no chunk numbering is treated as chunk 1 of 1. An empty chunk
        // keeps 0 and 0.
        val normalizedChunk = if (chunkVal == 0 && channels.isNotEmpty()) 1 else chunkVal
        val normalizedTotal = if (totalVal == 0 && channels.isNotEmpty()) 1 else totalVal
        return RailsChannelChunk(
            category = category,
            chunk = normalizedChunk,
            totalChunks = normalizedTotal,
            updated = updatedVal,
            content = channels,
        )
    }

    /**
     * Uses key names that fromJson accepts: category rather than cat_id, and the computed channel
     * key under stream_id. Because no channel_id or short_id is written, readRailsChannel falls
     * back to stream_id for the key when reading this output.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: RailsChannelChunk?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("category").value(value.category)
        writer.name("chunk").value(value.chunk)
        writer.name("total_chunks").value(value.totalChunks)
        writer.name("updated").value(value.updated)
        writer.name("content")
        writer.beginArray()
        value.content.forEach { ch ->
            writer.beginObject()
            writer.name("name").value(ch.name)
            writer.name("stream_id").value(ch.streamId)
            // Writes the raw stored number, which the reader's is_adult branch restores unchanged.
            writer.name("is_adult").value(ch.isAdult)
            writer.name("ch_num")
            if (ch.chNum == null) {
                writer.nullValue()
            } else {
                writer.value(ch.chNum)
            }
            // Blank durations and null seconds are left out rather than written. Seconds go out
            // under duration_secs, one of the two names the reader accepts.
            ch.duration?.takeIf { it.isNotBlank() }?.let {
                writer.name("duration").value(it)
            }
            ch.durationSecs?.let {
                writer.name("duration_secs").value(it)
            }
            writer.endObject()
        }
        writer.endArray()
        writer.endObject()
    }
}
