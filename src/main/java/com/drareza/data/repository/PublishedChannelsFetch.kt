/*
 * Fetches many published channels into a map keyed by channel id, sending the regular ids in one
 * batch request and each 24/7 id in a request of its own. Ids are trimmed first, with blanks and
 * duplicates dropped. Failed requests are skipped, so the map may lack some requested ids.
 */
package com.drareza.data.repository

import com.drareza.data.model.V10PublishedChannelResponse

class PublishedChannelsFetch(
    private val repository: ContentRepository,
    private val channelIds: Collection<String>
) {
    suspend operator fun invoke(): Map<String, V10PublishedChannelResponse> {
        // For example, [" a ", "a", ""] becomes [a].
        val distinctIds = channelIds
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        if (distinctIds.isEmpty()) return emptyMap()

        // Regular channels are fetched in one batch, 24/7 channels one by one.
        val mainIds = distinctIds.filter { !ContentRepository.isV11Live247OspId(it) }
        val custom247Ids = distinctIds.filter { ContentRepository.isV11Live247OspId(it) }
        // The map keeps insertion order: batch results first, then 24/7 results.
        val byId = linkedMapOf<String, V10PublishedChannelResponse>()

        if (mainIds.isNotEmpty()) {
            repository.contentApiService.fetchV10Channels(mainIds)
                .getOrNull()
                ?.channels
                ?.forEach { channel ->
                    val channelId = channel.channelId.trim()
                    if (channelId.isNotBlank()) {
                        byId[channelId] = channel
                    }
                }
        }

        // These requests run one after another, not in parallel.
        custom247Ids.forEach { channelId ->
            repository.contentApiService.fetchV11247(channelId)
                .getOrNull()
                ?.let { byId[channelId] = it }
        }

        return byId
    }
}
