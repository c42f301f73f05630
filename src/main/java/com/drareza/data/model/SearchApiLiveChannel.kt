package com.drareza.data.model

import app.remoteconfig.PlayTemplateSelection
import app.remoteconfig.SearchPlaySlot
import app.remoteconfig.StreamFormat

import playtemplate.PlayTemplateBuilder

import com.squareup.moshi.JsonClass

/**
 * Live source channel entries inside event search API response.
 */
@JsonClass(generateAdapter = false)
data class SearchApiLiveChannel(
    val name: String,
    val streamId: String,
    val shortId: String? = null,
    val confidence: Double? = null,
    val playSlots: List<SearchPlaySlot> = emptyList(),
    val startsAtEpoch: Long? = null,
    val endsAtEpoch: Long? = null,
    val eventLeague: String? = null,
    val isAdult: Int = 0
) {
    // Builds an HLS and a TS candidate for every slot and returns the template of the chosen one, or null.
    fun preferredPlayTemplate(): String? =
        PlayTemplateBuilder.firstCandidate(
            playSlots.flatMap { slot ->
                listOf(
                    PlayTemplateBuilder.buildCandidate(
                        template = slot.hls,
                        index = slot.index,
                        format = StreamFormat.HLS,
                        source = "slot_${slot.index}_hls"
                    ),
                    PlayTemplateBuilder.buildCandidate(
                        template = slot.ts,
                        index = slot.index,
                        format = StreamFormat.TS,
                        source = "slot_${slot.index}_ts"
                    )
                )
            }
        )?.let {
            // Candidates are listed slot by slot, HLS before TS. Only the chosen template is
            // returned; its source key is dropped.
            PlayTemplateSelection(template = it.template, sourceKey = it.sourceKey)
        }?.template

    // Start and end epochs are passed on only when positive; direct play is marked only when a template was found.
    fun toLiveChannel(): LiveChannel {
        // Resolved once so that playUrlTemplates and directSource always agree.
        val template = preferredPlayTemplate()
        // A null or blank shortId falls back to streamId, so "" yields streamId. A blank
        // eventLeague becomes null, and zero or negative epochs become null.
        return LiveChannel(
            name = name,
            streamId = shortId?.takeIf(String::isNotBlank) ?: streamId,
            playUrlTemplates = listOfNotNull(template),
            directSource = if (template != null) "search_direct_play" else null,
            eventStartEpoch = startsAtEpoch?.takeIf { it > 0L },
            eventStopEpoch = endsAtEpoch?.takeIf { it > 0L },
            eventLeague = eventLeague?.takeIf(String::isNotBlank),
            isAdult = isAdult
        )
    }
}
