/*
 * Holds one 24/7 rail: its title, category, loaded channels and chunk progress.
 */
package app.streams

import com.drareza.data.model.LiveChannel

data class Rail247(
    val name: String,
    val categoryId: String,
    val channels: List<LiveChannel>,
    val currentChunk: Int,
    val totalChunks: Int
)
