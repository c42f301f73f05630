package com.drareza.data.repository

import android.util.Log
import app.epg.CategoryCache
import app.epg.ChannelCache
import app.epg.JsonEpgManager
import app.epg.RoomMetadataCache
import app.playback.JsonCacheStore
import app.remoteconfig.PlayTemplateSelection
import com.drareza.crash.StreamErrorReporter
import com.drareza.data.api.ContentApiService
import com.drareza.data.api.SubscriptionException
import com.drareza.data.api.V10SearchApiService
import com.drareza.data.model.CategorySection
import com.drareza.data.model.CdnMovieCrew
import com.drareza.data.model.CdnMovieDetail
import com.drareza.data.model.CdnPersonDetail
import com.drareza.data.model.CdnSeriesDetail
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.MappedCategory
import com.drareza.data.model.RalraVikEventsFeed
import com.drareza.data.model.SearchApiSeries
import com.drareza.data.model.SportEventPlayResponse
import com.drareza.data.model.VodRailEntry
import com.drareza.data.model.VodRailItemChunk
import com.drareza.network.ApiException
import com.drareza.player.LivePlayResolver
import dagger.Lazy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ralravik.CatalogInvalidationBus
import ralravik.ContentFaultCatalogFilter
import ralravik.LiveTvCatalogResolver
import ralravik.VodRailManifestLoader

/** A catalog as the screens use it: one section per content type and region. */
typealias MappedCatalog = List<CategorySection>

/**
 * The catalog and playback facade: live, 24/7, adult and sport catalogs (kept in memory until a
 * catalog sync invalidates them), channel sections, VOD rails and details, search, live and VOD
 * play resolution, and the B2C session on the account's content server.
 */
class ContentRepository internal constructor(
    internal val credentialsManager: CredentialsManager,
    internal val contentApiService: ContentApiService,
    internal val v10SearchApiService: V10SearchApiService,
    internal val jsonEpgManager: JsonEpgManager,
    internal val metadataCache: RoomMetadataCache,
    internal val channelCache: ChannelCache,
    internal val categoryCache: CategoryCache,
    internal val jsonCacheStore: JsonCacheStore,
    internal val streamErrorReporter: StreamErrorReporter,
    internal val livePlayResolver: LivePlayResolver,
    internal val vodRailManifestLoader: VodRailManifestLoader,
    internal val contentFaultCatalogFilter: ContentFaultCatalogFilter,
    internal val liveTvCatalogResolver: Lazy<LiveTvCatalogResolver>,
    internal val catalogInvalidationBus: CatalogInvalidationBus
) {
    companion object {
        private const val TAG = "ContentRepository"

        /** No content server until device status gives one (osp_url). */
        const val DEFAULT_BASE_URL = ""

        private const val PREFS_REGION_LIVE_TV = "selected_region_live_tv"

        /** Ids seen in the 24/7 and adult channel sections; they play through /v11/247 and /v11/xxx. */
        private val known247Ids: MutableSet<String> = ConcurrentHashMap.newKeySet()
        private val knownAdultIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

        fun isV11Live247OspId(id: String?): Boolean {
            val key = id?.trim().orEmpty()
            return key.isNotEmpty() && key in known247Ids
        }

        fun isAdultCatalogId(id: String?): Boolean {
            val key = id?.trim().orEmpty()
            return key.isNotEmpty() && key in knownAdultIds
        }

        /** "live_tv|USA" -> section (live_tv, USA); a key without "|" has no region. */
        internal fun toSections(raw: Map<String, List<MappedCategory>>): MappedCatalog =
            raw.map { (key, categories) ->
                CategorySection(
                    key.substringBefore('|'),
                    key.substringAfter('|', "").takeIf { it.isNotBlank() },
                    categories
                )
            }
    }

    /** Play templates of one live channel, in the order they are tried. */
    data class LivePlayTemplates(
        val primary: String?,
        val templates: List<String>,
        val sourceKeys: List<String>
    ) {
        companion object {
            fun fromChannel(
                playUrlTemplate: String?,
                playUrlTemplates: List<String>,
                playSourceKeys: List<String>
            ): LivePlayTemplates? {
                val all = (listOfNotNull(playUrlTemplate) + playUrlTemplates).filter { it.isNotBlank() }.distinct()
                if (all.isEmpty()) return null
                return LivePlayTemplates(all.first(), all, playSourceKeys)
            }
        }
    }

    /** A resolved VOD play URL with the template and source it came from. */
    data class VodPlayResolution(
        val url: String,
        val playSourceKey: String?,
        val playTemplate: String?
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var liveTvCatalogMemory: MappedCatalog? = null

    @Volatile
    var live247CatalogMemory: MappedCatalog? = null

    @Volatile
    var adultCatalogMemory: MappedCatalog? = null

    @Volatile
    private var sportMappingMemory: MappedCatalog? = null

    /** Live channels loaded so far (all sections), by stream id. */
    private val liveChannelMemory = ConcurrentHashMap<String, LiveChannel>()

    init {
        scope.launch {
            catalogInvalidationBus.events.collect(CatalogInvalidationCollector(this@ContentRepository))
        }
    }

    // ---- B2C session on the account's content server ----

    fun updateBaseUrl(url: String) {
        contentApiService.setBaseUrl(url)
    }

    /** The server, its token and the stream base are all known. */
    fun isB2CInitialized(): Boolean =
        credentialsManager.getServerUrl() != null &&
            credentialsManager.getB2CToken() != null &&
            credentialsManager.getStreamBaseUrl() != null

    /**
     * Points the content service at the account's server and discovers the stream base URL. Needs
     * an activated device (server URL and B2C token from device status); a 403 from the server is
     * a [SubscriptionException].
     */
    suspend fun initializeB2C(): Result<Unit> = runCatching {
        val server = credentialsManager.getServerUrl()
            ?: throw IllegalStateException("No content server: device not activated")
        credentialsManager.getB2CToken()
            ?: throw IllegalStateException("Not authenticated: no B2C token")
        contentApiService.setBaseUrl(server)
        contentApiService.discoverStreamBaseUrl().getOrElse { e ->
            if (e is ApiException && e.statusCode == 403) {
                throw SubscriptionException("Subscription not active")
            }
            throw e
        }
        Unit
    }

    // ---- catalogs ----

    suspend fun getLiveTvCatalog(): Result<MappedCatalog> {
        liveTvCatalogMemory?.let { return Result.success(it) }
        return fetchLiveTvCatalogFromNetwork()
    }

    internal suspend fun fetchLiveTvCatalogFromNetwork(): Result<MappedCatalog> =
        contentApiService.fetchLiveTvCatalogRaw().map { toSections(it) }
            .onSuccess { liveTvCatalogMemory = it }

    suspend fun get247Catalog(): Result<MappedCatalog> {
        live247CatalogMemory?.let { return Result.success(it) }
        return load247CatalogFromNetwork()
    }

    internal suspend fun load247CatalogFromNetwork(): Result<MappedCatalog> =
        contentApiService.fetchLive247CatalogRaw().map { toSections(it) }
            .onSuccess { live247CatalogMemory = it }

    fun invalidate247Catalog() {
        live247CatalogMemory = null
    }

    internal suspend fun loadAdultCatalogFromNetwork(): Result<MappedCatalog> =
        contentApiService.fetchAdultCatalogRaw().map { toSections(it) }
            .onSuccess { adultCatalogMemory = it }

    suspend fun getSportCategoryMapping(): Result<MappedCatalog> {
        sportMappingMemory?.let { return Result.success(it) }
        return contentApiService.fetchCategoryMappingRaw().map { toSections(it) }
            .onSuccess { sportMappingMemory = it }
    }

    /** Every category of the 24/7 catalog, in catalog order. */
    suspend fun getFlatCategories(): Result<List<MappedCategory>> =
        get247Catalog().map { sections -> sections.flatMap { it.categories } }

    fun getSavedRegionForLiveTv(): String? =
        categoryCache.prefs.getString(PREFS_REGION_LIVE_TV, null)

    fun saveRegionForLiveTv(region: String) {
        categoryCache.prefs.edit().putString(PREFS_REGION_LIVE_TV, region).apply()
    }

    // ---- channel sections ----

    /** One page of a channel section; the channels are remembered for play and EPG lookups. */
    suspend fun getV2ChannelChunk(baseUrl: String, categoryId: String, chunkIndex: Int): Result<ChunkResult> =
        contentApiService.getChannelChunkByUrl(baseUrl, chunkIndex).map { chunk ->
            val channels = chunk.content.map { it.toLiveChannel(categoryId) }
            rememberChannels(baseUrl, channels)
            ChunkResult(channels, chunk.chunk, chunk.totalChunks)
        }

    private fun rememberChannels(sectionUrl: String, channels: List<LiveChannel>) {
        val registry = when {
            sectionUrl.contains("/v11/24_7/") -> known247Ids
            sectionUrl.contains("/v11/18/jsons/") -> knownAdultIds
            else -> null
        }
        channels.forEach { ch ->
            liveChannelMemory[ch.streamId] = ch
            registry?.add(ch.streamId.trim())
            if (ch.isAdult == 1) knownAdultIds.add(ch.streamId.trim())
        }
    }

    /** Channels of a section fetched again from the server (no in-memory copy). */
    suspend fun fetchSectionChannelsFresh(sectionUrl: String): List<LiveChannel>? =
        contentApiService.getChannelChunkByUrl(sectionUrl, 1).getOrNull()?.content?.map { dto ->
            dto.toLiveChannel(liveChannelMemory[dto.streamId]?.categoryId ?: "")
        }?.also { rememberChannels(sectionUrl, it) }

    suspend fun getLiveChannels(categoryId: String): List<LiveChannel> =
        liveChannelMemory.values.filter { it.categoryId == categoryId }

    fun getCachedLiveChannels(): List<LiveChannel> = liveChannelMemory.values.toList()

    fun cacheLiveChannels(channels: List<LiveChannel>) {
        channels.forEach { liveChannelMemory[it.streamId] = it }
    }

    fun filterContentFaultLiveChannels(channels: List<LiveChannel>): List<LiveChannel> =
        contentFaultCatalogFilter.filterContentFaultLiveChannels(channels)

    /** The play templates of a channel as its section lists them; null if the section lacks it. */
    suspend fun findLivePlayTemplatesInSection(sectionUrl: String, shortId: String): LivePlayTemplates? {
        val chunk = contentApiService.getChannelChunkByUrl(sectionUrl, 1).getOrNull() ?: return null
        val dto = chunk.content.firstOrNull { it.streamId == shortId } ?: return null
        return LivePlayTemplates.fromChannel(
            dto.playUrlTemplate?.takeIf { it.isNotBlank() },
            dto.playUrlTemplates,
            dto.playSourceKeys
        )
    }

    // ---- live play ----

    /**
     * Resolves a live channel's play URL: the catalog template (the channel's own when known),
     * else the published channel (`/v10/channel`, `/v11/247`, `/v11/xxx`).
     */
    suspend fun getLivePlayResolution(
        streamId: String,
        catalogTemplate: String? = null,
        catalogIsLive: Boolean? = null,
        source: String = ""
    ): LivePlayResolver.Resolution {
        val template = catalogTemplate?.takeIf { it.isNotBlank() }
            ?: liveChannelMemory[streamId]?.playUrlTemplates?.firstOrNull { it.isNotBlank() }
        Log.i(TAG, "live play resolve $streamId source=$source template=${template != null}")
        if (template != null) return livePlayResolver.resolvePlay(streamId, template, catalogIsLive)
        // No catalog template: the published channel (/v10/channel, /v11/247) gives one.
        val published = PublishedChannelFetch(this, streamId)().getOrThrow()
        return livePlayResolver.resolvePlay(streamId, published.preferredPlayTemplate(), catalogIsLive ?: published.isLive)
    }

    suspend fun getSportEventPlay(eventId: String): Result<SportEventPlayResponse> =
        contentApiService.fetchSportEventPlay(eventId)

    suspend fun getSportTeamPlay(teamId: String): Result<SportEventPlayResponse> =
        contentApiService.fetchSportTeamPlay(teamId)

    suspend fun getRalraVikEventsFeed(): Result<RalraVikEventsFeed> = contentApiService.fetchRalraVikEventsFeed()

    suspend fun getRalraVikTvChannelsFeed(): Result<RalraVikEventsFeed> = contentApiService.fetchRalraVikTvChannelsFeed()

    suspend fun getLiveTeamChannelsFeed(): Result<RalraVikEventsFeed> = contentApiService.fetchLiveTeamChannelsFeed()

    // ---- VOD play ----

    internal fun vodSelectionFromExplicitTemplate(template: String): PlayTemplateSelection =
        PlayTemplateSelection(template, "api")

    /**
     * Fills the template's `{osp…}` placeholders and `{ext}` (the answer's extension, else the
     * caller's, else mp4). Null when the template cannot be filled into an http(s) URL.
     */
    internal fun vodResolution(selection: PlayTemplateSelection, ext: String?, fallbackExt: String?): VodPlayResolution? {
        val extension = (ext ?: fallbackExt)?.trim()?.trimStart('.')?.takeIf { it.isNotEmpty() } ?: "mp4"
        val filled = selection.template.replace("{ext}", extension)
        val url = if ("{osp" in filled) credentialsManager.resolvePlayUrl(filled) else filled
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return null
        return VodPlayResolution(url, selection.sourceKey, selection.template)
    }

    // ---- VOD catalog ----

    suspend fun loadVodRailManifestEntries(folderId: String, traceLabel: String): List<VodRailEntry> =
        vodRailManifestLoader.loadEntries(folderId, traceLabel)

    suspend fun getVodRailItemsByUrl(url: String): Result<VodRailItemChunk> =
        contentApiService.getVodRailItemsByUrl(url)

    suspend fun getRailChunkByUrl(url: String): Result<VodRailItemChunk> =
        contentApiService.getRailChunkByUrl(url)

    suspend fun getCdnMovieDetail(tmdbId: String): Result<CdnMovieDetail> =
        contentApiService.getCdnMovieDetail(tmdbId)

    suspend fun getCdnMovieDetailByUrl(url: String): Result<CdnMovieDetail> =
        contentApiService.getCdnMovieDetailByUrl(url)

    suspend fun getCdnMovieCrewByUrl(url: String): Result<CdnMovieCrew> =
        contentApiService.getCdnMovieCrewByUrl(url)

    suspend fun getCdnSeriesDetail(contentId: String, forceRefresh: Boolean = false): Result<CdnSeriesDetail> =
        contentApiService.getCdnSeriesDetail(contentId, forceRefresh)

    suspend fun getCdnSeriesDetailByUrl(url: String, forceRefresh: Boolean = false): Result<CdnSeriesDetail> =
        contentApiService.getCdnSeriesDetailByUrl(url, forceRefresh)

    suspend fun getCdnPersonDetailByUrl(url: String, forceRefresh: Boolean = false): Result<CdnPersonDetail> =
        contentApiService.getCdnPersonDetailByUrl(url, forceRefresh)

    /** Series hits of a catalogue search (page is 1-based). */
    suspend fun searchSeries(query: String, page: Int, limit: Int): Result<List<SearchApiSeries>> =
        searchAll(query, limit * page.coerceAtLeast(1)).map { response ->
            response.results.series.orEmpty().drop(limit * (page.coerceAtLeast(1) - 1)).take(limit)
        }

    /** Warms the detail documents of the first rail items, so hero backdrops show at once. */
    suspend fun preloadTmdbHeroBackdrops(items: List<Any?>) {
        items.forEach { item ->
            val id = (item as? com.drareza.data.model.VodRailItem)?.id ?: return@forEach
            contentApiService.getCdnMovieDetail(id)
        }
    }

    // ---- caches ----

    suspend fun invalidateJsonCache(url: String) {
        jsonCacheStore.evict(url)
    }

    /** Drops every parsed catalog and the JSON response cache. */
    fun clearApiCache() {
        liveTvCatalogMemory = null
        live247CatalogMemory = null
        adultCatalogMemory = null
        sportMappingMemory = null
        liveChannelMemory.clear()
        vodRailManifestLoader.cachedManifest = null
        vodRailManifestLoader.cachedAtMs = 0L
        categoryCache.clearCache()
        channelCache.clearMemoryCache()
        scope.launch { runCatching { jsonCacheStore.clearAll() } }
    }
}
