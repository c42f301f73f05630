/*
 * Fetches one published channel, picking the 24/7 endpoint or the regular one by the id's form,
 * and hands back the Result unwrapped.
 */
package com.drareza.data.repository

import com.drareza.data.model.V10PublishedChannelResponse

class PublishedChannelFetch(
    private val repository: ContentRepository,
    private val channelId: String
) {
    suspend operator fun invoke(): Result<V10PublishedChannelResponse> =
        if (ContentRepository.isV11Live247OspId(channelId)) {
            repository.contentApiService.fetchV11247(channelId)
        } else {
            repository.contentApiService.fetchV10Channel(channelId)
        }
}
