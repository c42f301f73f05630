package com.drareza.data.repository

import com.drareza.data.model.LiveChannel

/**
 * A chunk of loaded channels.
 *
 * @param channels The channels in this chunk
 * @param currentChunk How many chunks have been loaded so far (1-based)
 * @param totalChunks Total number of chunks available
 */
data class ChunkResult(
    val channels: List<LiveChannel>,
    val currentChunk: Int,
    val totalChunks: Int
) {
    /**
     * With 3 of 3 chunks loaded, or with totalChunks 0, this is false.
     */
    val hasMoreChunks: Boolean get() = currentChunk < totalChunks
}
