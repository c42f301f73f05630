/*
 * Turns catalog play templates into a playable URL for a channel. resolvePlay builds an ordered,
 * deduplicated list of template selections, tries each one through resolveTemplate on the IO
 * dispatcher, and returns the first that yields an http or https URL, together with its source key
 * and a live flag. resolveTemplate fills {osp placeholders through the credentials manager and may
 * wrap the result in a proxy URL chosen by StreamProxyConfig. The channel helpers pass the eight
 * slot fields to PlayTemplateBuilder in a fixed order.
 */
package com.drareza.player

import android.util.Log
import com.drareza.data.model.LiveTvSectionChannel
import com.drareza.data.repository.CredentialsManager
import com.drareza.data.repository.StreamProxyConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import playtemplate.PlayTemplateBuilder
import app.remoteconfig.PlayTemplateSelection
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Resolves playable stream URLs for live channels from catalog templates.
 */
class LivePlayResolver(private val credentialsManager: CredentialsManager) {

    /** Logs how catalog `is_live` values are interpreted, once per process. */
    private fun logMatrixOnce() {
        // compareAndSet lets only the first caller log the line, even when several calls arrive at
        // once.
        if (!matrixLogged.compareAndSet(false, true)) return
        Log.i(TAG, "is_live matrix: true(boolean)->LIVE, false(boolean)->VOD, absent->VOD, \"ture\"(string)->VOD, null->VOD")
    }

    fun orderedTemplates(channel: com.drareza.data.model.LiveTvSectionChannel): List<String> =
        PlayTemplateBuilder.orderedSelections(
            channel.playUrlOsp2Hls,
            channel.playUrlOsp2Ts,
            channel.playUrlOsp1Hls,
            channel.playUrlOsp1Ts,
            channel.slot2Hls,
            channel.slot2Ts,
            channel.slot1Hls,
            channel.slot1Ts,
        ).map { it.template }

    fun primaryTemplate(channel: com.drareza.data.model.LiveTvSectionChannel): String? =
        primaryTemplate(
            channel.playUrlOsp2Hls,
            channel.playUrlOsp2Ts,
            channel.playUrlOsp1Hls,
            channel.playUrlOsp1Ts,
            channel.slot2Hls,
            channel.slot2Ts,
            channel.slot1Hls,
            channel.slot1Ts,
        )

    suspend fun resolvePlay(
        streamId: String?,
        catalogTemplate: String? = null,
        catalogIsLive: Boolean? = null,
        catalogTemplates: List<String> = emptyList(),
        catalogSelections: List<PlayTemplateSelection> = emptyList(),
    ): Resolution = withContext(Dispatchers.IO) {
        logMatrixOnce()
        // Explicit selections win. Only when they are empty are plain templates used, with blanks
        // and repeats dropped, and the single legacy template is appended last if it is not
        // already listed. For example, templates [A, "", A] with legacy B give [A, B].
        val templates = catalogSelections.ifEmpty {
            val fromList = catalogTemplates
                .filter { it.isNotBlank() }
                .distinct()
                .map { PlayTemplateSelection(it, PlayTemplateBuilder.sourceKeyFor(it)) }
            val legacy = catalogTemplate
                ?.takeIf { it.isNotBlank() }
                ?.takeIf { single -> fromList.none { it.template == single } }
                ?.let { listOf(PlayTemplateSelection(it, PlayTemplateBuilder.sourceKeyFor(it))) }
                .orEmpty()
            fromList + legacy
        }.distinctBy { it.template }
        // The first template that resolves wins, and later ones are never tried. The live flag
        // comes only from catalogIsLive, whichever template matched.
        templates.forEach { selection ->
            resolveTemplate(selection.template)?.let { url ->
                return@withContext Resolution(
                    url = url,
                    isLive = strictIsLive(catalogIsLive),
                    playSourceKey = selection.sourceKey,
                    playTemplate = selection.template,
                )
            }
        }
        // Reached when no template resolves, including an empty list, and throws
        // IllegalStateException to the caller.
        error("could not resolve play url for $streamId (no catalog template; use GET /v10/channel)")
    }

    suspend fun resolvePlayUrl(streamId: String?, catalogTemplate: String? = null): String =
        resolvePlay(streamId, catalogTemplate, catalogIsLive = false).url

    fun resolveTemplate(template: String?): String? {
        if (template.isNullOrBlank()) return null
        // Templates without "{osp" are used as they are. If the credentials manager returns null,
        // this template counts as unresolved.
        val resolved = if ("{osp" in template) credentialsManager.resolvePlayUrl(template) else template
        if (resolved == null) return null
        // Any other scheme is rejected, so resolvePlay moves on to the next template.
        if (!resolved.startsWith("http://") && !resolved.startsWith("https://")) return null
        // When a proxy applies, the second argument is the negation of isHttpProtocol for the
        // resolved URL.
        if (!StreamProxyConfig.shouldUseCloudflareProxy(resolved)) return resolved
        return StreamProxyConfig.getProxyUrl(
            resolved,
            !StreamProxyConfig.isHttpProtocol(resolved),
        )
    }

    fun primaryTemplate(
        pu2Hls: String? = null,
        pu2Ts: String? = null,
        pu1Hls: String? = null,
        pu1Ts: String? = null,
        slot2Hls: String? = null,
        slot2Ts: String? = null,
        slot1Hls: String? = null,
        slot1Ts: String? = null,
    ): String? = PlayTemplateBuilder.primarySelection(
        pu2Hls,
        pu2Ts,
        pu1Hls,
        pu1Ts,
        slot2Hls,
        slot2Ts,
        slot1Hls,
        slot1Ts,
    )?.template

    /**
     * playSourceKey and playTemplate record which selection produced url.
     */
    data class Resolution(
        val url: String,
        val isLive: Boolean,
        val playSourceKey: String? = null,
        val playTemplate: String? = null,
    )

    companion object {
        private const val TAG = "LivePlayResolver"
        /**
         * Held in the companion, so the matrix is logged once across all resolver instances.
         */
        private val matrixLogged = AtomicBoolean(false)

        /** Strict: only an explicit `true` is LIVE; `false` and null are VOD. */
        fun strictIsLive(value: Boolean?): Boolean = value == true
    }
}
