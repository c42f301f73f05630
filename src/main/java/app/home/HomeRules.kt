package app.home

import com.drareza.data.model.VodRailItem

/**
 * The home screen's list rules, kept apart from HomeViewModel so the screen and the loaders share
 * them: rail chunks (first chunk, further chunks, end of rail), continue watching (entries
 * removed on the screen, one episode per series) and where OK on a rail item leads.
 */
object HomeRules {
    /** URL of chunk [chunk] of a rail whose first chunk is [chunk1Url] (".../key_1.json" -> ".../key_N.json"). */
    @JvmStatic
    fun nextChunkUrl(chunk1Url: String, chunk: Int): String =
        Regex("_1(\\.json)?$").replace(chunk1Url) { m -> "_" + chunk + m.groupValues[1] }

    /** Rail [index] after its first chunk arrived: titled, filled, loaded. */
    fun withRailChunk(
        rails: List<CategoryRail>,
        index: Int,
        items: List<VodRailItem>,
        hasMore: Boolean,
        title: String,
        uuid: String,
        chunk: Int,
        totalChunks: Int,
    ): List<CategoryRail> {
        if (index !in rails.indices) return rails
        return rails.toMutableList().also {
            it[index] = rails[index].copy(
                categoryId = uuid,
                categoryName = title,
                items = items,
                isLoaded = true,
                hasMore = hasMore,
                currentChunk = chunk,
                totalChunks = totalChunks,
            )
        }
    }

    /** Rail [index] with a further chunk's items added at its end. */
    fun withAppendedChunk(
        rails: List<CategoryRail>,
        index: Int,
        items: List<VodRailItem>,
        hasMore: Boolean,
        chunk: Int,
        totalChunks: Int,
    ): List<CategoryRail> {
        if (index !in rails.indices) return rails
        val rail = rails[index]
        return rails.toMutableList().also {
            it[index] = rail.copy(items = rail.items + items, hasMore = hasMore, currentChunk = chunk, totalChunks = totalChunks)
        }
    }

    /** Rail [index] with no more chunks to ask for. */
    fun withRailExhausted(rails: List<CategoryRail>, index: Int): List<CategoryRail> {
        if (index !in rails.indices) return rails
        return rails.toMutableList().also { it[index] = rails[index].copy(hasMore = false) }
    }

    /** Whether rail [rail] should ask for its next chunk. */
    fun wantsMore(rail: CategoryRail): Boolean = rail.isLoaded && rail.hasMore && rail.currentChunk < rail.totalChunks

    fun continueKey(type: String, id: String): String = type.lowercase() + ":" + id

    /** The first (newest) item per series, or per title when it has no series. */
    fun dedupeBySeries(items: List<ContinueWatchingItem>): List<ContinueWatchingItem> =
        items.distinctBy { it.seriesId?.takeIf { s -> s.isNotBlank() } ?: it.name.trim().lowercase() }

    /** Where OK on a rail item leads: "series", "channel" or "movie". */
    fun destinationOf(type: String?): String = when (type?.lowercase()) {
        "series", "tv", "s", "vod_tv", "episode" -> "series"
        "live", "channel", "247", "live_tv", "stream_247", "linear" -> "channel"
        else -> "movie"
    }
}
