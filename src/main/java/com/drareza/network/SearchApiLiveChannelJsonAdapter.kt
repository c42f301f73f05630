/*
 * Converts a live-channel search result between Moshi JSON and the model, turning flat keys like
 * slot_<n>_hls and slot_<n>_ts into an ordered list of play slots. fromJson reads the object in
 * one pass into locals, buckets slot values into two maps by slot number, then merges them. toJson
 * writes the fields back, omitting nulls, a zero is_adult and unset slot variants.
 */
package com.drareza.network

import app.remoteconfig.SearchPlaySlot
import com.drareza.data.model.SearchApiLiveChannel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/** Consolidates per-slot JSON keys into [SearchPlaySlot] entries. */
object SearchApiLiveChannelJsonAdapter : JsonAdapter<SearchApiLiveChannel>() {
    /**
     * Anchored at both ends: slot_2_hls gives groups "2" and "hls", while slot_x_hls or
     * slot_2_dash fall through to skipValue.
     */
    private val slotKeyPattern = Regex("^slot_(\\d+)_(ts|hls)$")

    override fun fromJson(reader: JsonReader): SearchApiLiveChannel {
        // Absent keys leave these defaults, so no field is required.
        var name = ""
        var streamId = ""
        var shortId: String? = null
        var confidence: Double? = null
        // Keyed by slot number so a slot's hls and ts keys may arrive in any order; a repeated key
        // overwrites the earlier value.
        val hlsByIndex = mutableMapOf<Int, String>()
        val tsByIndex = mutableMapOf<Int, String>()
        var startsAtEpoch: Long? = null
        var endsAtEpoch: Long? = null
        var eventLeague: String? = null
        var isAdult = 0

        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            when (key) {
                "name" -> name = reader.nextString()
                "stream_id" -> streamId = reader.nextString()
                "short_id" -> shortId = readOptionalString(reader)
                "confidence" -> {
                    // Only a number is kept; a quoted number or any other token is skipped, which
                    // keeps the reader aligned, and gives null.
                    confidence = when (reader.peek()) {
                        JsonReader.Token.NULL -> {
                            reader.nextNull<Unit>()
                            null
                        }
                        JsonReader.Token.NUMBER -> reader.nextDouble()
                        else -> {
                            reader.skipValue()
                            null
                        }
                    }
                }
                "starts_at_epoch" -> startsAtEpoch = readOptionalLong(reader)
                "ends_at_epoch" -> endsAtEpoch = readOptionalLong(reader)
                "event_league" -> eventLeague = readOptionalString(reader)
                "is_adult" -> isAdult = reader.nextInt()
                else -> {
                    val match = slotKeyPattern.find(key)
                    if (match != null) {
                        // The pattern guarantees digits, so toInt only throws
                        // NumberFormatException when the number exceeds Int range.
                        val slotIndex = match.groupValues[1].toInt()
                        val variant = match.groupValues[2]
                        // Null, blank or non-string values leave the variant unset; a slot with
                        // neither variant never appears in playSlots.
                        val value = readOptionalString(reader)
                        if (value != null) {
                            when (variant) {
                                "hls" -> hlsByIndex[slotIndex] = value
                                "ts" -> tsByIndex[slotIndex] = value
                            }
                        }
                    } else {
                        reader.skipValue()
                    }
                }
            }
        }
        reader.endObject()

        // Set union then sort: hls keys {3, 1} and ts keys {1} give [1, 3], so slot 1 has both
        // variants and slot 3 has ts = null.
        val slotIndices = (hlsByIndex.keys + tsByIndex.keys).sorted()
        val playSlots = slotIndices.map { index ->
            SearchPlaySlot(index = index, hls = hlsByIndex[index], ts = tsByIndex[index])
        }

        return SearchApiLiveChannel(
            name = name,
            streamId = streamId,
            shortId = shortId,
            confidence = confidence,
            playSlots = playSlots,
            startsAtEpoch = startsAtEpoch,
            endsAtEpoch = endsAtEpoch,
            eventLeague = eventLeague,
            isAdult = isAdult,
        )
    }

    override fun toJson(writer: JsonWriter, value: SearchApiLiveChannel?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.beginObject()
        writer.name("name").value(value.name)
        writer.name("stream_id").value(value.streamId)
        value.shortId?.let { writer.name("short_id").value(it) }
        value.confidence?.let { writer.name("confidence").value(it) }
        value.startsAtEpoch?.let { writer.name("starts_at_epoch").value(it) }
        value.endsAtEpoch?.let { writer.name("ends_at_epoch").value(it) }
        value.eventLeague?.let { writer.name("event_league").value(it) }
        // Omitted at 0, matching the read default when the key is absent.
        if (value.isAdult != 0) writer.name("is_adult").value(value.isAdult)
        for (slot in value.playSlots.sortedBy { it.index }) {
            slot.hls?.let { writer.name("slot_${slot.index}_hls").value(it) }
            slot.ts?.let { writer.name("slot_${slot.index}_ts").value(it) }
        }
        writer.endObject()
    }

    /**
     * Numbers and numeric strings are accepted, but only positive values survive: 1700 or "1700"
     * give 1700, while 0, -5 or "abc" give null.
     */
    private fun readOptionalLong(reader: JsonReader): Long? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                null
            }
            JsonReader.Token.NUMBER -> reader.nextLong().takeIf { it > 0L }
            JsonReader.Token.STRING -> reader.nextString().toLongOrNull()?.takeIf { it > 0L }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    /**
     * Whitespace-only strings count as absent, and non-string tokens are skipped rather than
     * failing.
     */
    private fun readOptionalString(reader: JsonReader): String? {
        return when (reader.peek()) {
            JsonReader.Token.NULL -> {
                reader.nextNull<Unit>()
                null
            }
            JsonReader.Token.STRING -> reader.nextString().takeIf { it.isNotBlank() }
            else -> {
                reader.skipValue()
                null
            }
        }
    }
}
