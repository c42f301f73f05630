/*
 * Fetches one channel chunk and builds play templates from the first entry whose stream id equals
 * the short id.
 */
package com.drareza.data.repository

private class LivePlayTemplatesSectionLookup(
    private val repository: ContentRepository,
    private val chunkBaseUrl: String,
    private val chunkIndex: Int,
    private val shortId: String
) {
    suspend operator fun invoke(): ContentRepository.LivePlayTemplates? {
        // A failed fetch gives null here rather than an exception.
        val chunk = repository.contentApiService.getChannelChunkByUrl(chunkBaseUrl, chunkIndex)
            .getOrNull()
            ?: return null
        // Missing content or no matching stream id also ends the lookup with null.
        val dto = chunk.content?.firstOrNull { it.streamId == shortId } ?: return null
        return ContentRepository.LivePlayTemplates.fromChannel(
            playUrlTemplate = dto.playUrlTemplate?.takeIf { it.isNotBlank() },
            playUrlTemplates = dto.playUrlTemplates,
            playSourceKeys = dto.playSourceKeys
        )
    }
}
