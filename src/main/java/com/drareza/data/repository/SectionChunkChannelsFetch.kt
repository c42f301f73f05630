/*
 * Loads one channel chunk and maps its entries to live channels, giving an empty list when the
 * fetch fails or has no content.
 */
package com.drareza.data.repository

private class SectionChunkChannelsFetch(
    private val repository: ContentRepository,
    private val chunkBaseUrl: String,
    private val chunkIndex: Int
) {
    suspend operator fun invoke() =
        repository.contentApiService.getChannelChunkByUrl(chunkBaseUrl, chunkIndex)
            .getOrNull()
            ?.content
            ?.map { it.toLiveChannel() }
            ?: emptyList()
}
