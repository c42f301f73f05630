package com.drareza.data.api

import android.os.SystemClock
import com.drareza.data.model.B2CCategoriesResponse
import com.drareza.data.model.B2CSeriesDetailsResponse
import com.drareza.data.model.B2CUserInfoResponse
import com.drareza.data.model.B2CVodCategory
import com.drareza.data.model.SeriesInfo
import com.drareza.data.model.SeriesInfoResponse
import com.drareza.network.ApiException
import com.drareza.network.CronetApiClient
import com.drareza.network.RequestPriority
import app.catalog.StartupTracer

class ContentApiService(
    private val apiClient: CronetApiClient = CronetApiClient.getInstance()
) {
    companion object {
        private const val PATH_CONTENT_SERIES     = "play/b2c/v1/content/series/" // + id
        private const val PATH_USER_INFO          = "play/b2c/v1/user-info"
        private const val PATH_CATEGORIES_VOD     = "play/b2c/v1/categories/vod"
    }

    /**
     * Volatile so a value written on one thread is seen by requests running on others.
     */
    @Volatile private var baseUrl: String? = null

    /**
     * runCatching turns every thrown exception, including ApiException, into Result.failure
     * instead of letting it reach the caller.
     */
    suspend fun getSeriesDetails(seriesId: String): Result<B2CSeriesDetailsResponse> = runCatching {
        requireBaseUrl()
        // seriesId is appended as it is, so id 42 gives the base URL followed by
        // play/b2c/v1/content/series/42.
        val url = "$baseUrl$PATH_CONTENT_SERIES$seriesId"
        val headers = authHeaders()

        // elapsedRealtime is monotonic, so wall-clock changes during the request cannot skew the
        // duration.
        val requestStartElapsed = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val requestDuration = SystemClock.elapsedRealtime() - requestStartElapsed

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartElapsed = SystemClock.elapsedRealtime()
        // A body of the JSON literal null parses to null and becomes a failure that carries the
        // successful status code.
        val parsed = apiClient.moshi
            .adapter(B2CSeriesDetailsResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val filename = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        // This span also covers the two log-name lookups, not only the JSON parse.
        val parseDuration = SystemClock.elapsedRealtime() - parseStartElapsed
        // Counts UTF-8 bytes, not characters, so a body of "é" logs 2 bytes.
        val byteSize = response.body.toByteArray().size

        // Only reached on success; a non-2xx status or a parse failure throws earlier and logs
        // nothing here.
        StartupTracer.logJsonLoad(
            filename = filename,
            source = source,
            downloadMs = requestDuration,
            parseMs = parseDuration,
            responseSizeBytes = byteSize,
            success = true
        )
        parsed
    }

    /**
     * Converts B2C series details into the unified [SeriesInfoResponse].
     * The username and password are not used; series details are fetched with the auth headers.
     */
    @Deprecated("username and password are not used")
    suspend fun getSeriesDetailsWithCredentials(
        seriesId: String,
        @Suppress("UNUSED_PARAMETER") username: String,
        @Suppress("UNUSED_PARAMETER") password: String
    ): Result<SeriesInfoResponse> {
        // A failure from getSeriesDetails passes through unchanged, but an exception thrown inside
        // this transform is not caught by map and escapes the call.
        return getSeriesDetails(seriesId).map { resp ->
            val seasons = resp.seasons?.map { season ->
                val list = resp.episodes?.get(season.seasonNumber.toString())
                    ?.map { it.toEpisode() }
                season.copy(episodes = list)
            }
            SeriesInfoResponse(
                info = SeriesInfo(
                    seriesId = resp.info?.seriesId,
                    name = resp.info?.name,
                    cover = resp.info?.cover,
                    plot = resp.info?.plot,
                    cast = resp.info?.cast,
                    director = resp.info?.director,
                    genre = resp.info?.genre,
                    releaseDate = resp.info?.releaseDate,
                    rating = resp.info?.rating,
                    rating5Based = resp.info?.rating5Based,
                    backdropPath = resp.info?.backdropPath,
                    youtubeTrailer = resp.info?.youtubeTrailer,
                    tmdbId = resp.info?.tmdbId,
                    seasons = seasons
                )
            )
        }
    }

    /**
     * Returns the sport categories loaded through the rails categories request.
     */
    suspend fun getSportCategoriesFromRails() =
         getRailsCategories(pathCategoriesSports())

    suspend fun getUserInfo(): Result<B2CUserInfoResponse> = runCatching {
        requireBaseUrl()
        val url = "$baseUrl$PATH_USER_INFO"
        val headers = authHeaders()

        val requestStartElapsed = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val requestDuration = SystemClock.elapsedRealtime() - requestStartElapsed

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartElapsed = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi
            .adapter(B2CUserInfoResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val filename = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        val parseDuration = SystemClock.elapsedRealtime() - parseStartElapsed
        val byteSize = response.body.toByteArray().size

        StartupTracer.logJsonLoad(
            filename = filename,
            source = source,
            downloadMs = requestDuration,
            parseMs = parseDuration,
            responseSizeBytes = byteSize,
            success = true
        )
        parsed
    }

    /** GET play/b2c/v1/categories/vod — returns the VOD categories, or an empty list when none are sent. */
    suspend fun getVodCategories(): Result<List<B2CVodCategory>> = runCatching {
        requireBaseUrl()
        val url = "$baseUrl$PATH_CATEGORIES_VOD"
        val headers = authHeaders()

        val requestStartElapsed = SystemClock.elapsedRealtime()
        val response = apiClient.get(url, headers, RequestPriority.AUTH, false)
        val requestDuration = SystemClock.elapsedRealtime() - requestStartElapsed

        if (!response.isSuccessful) {
            throw ApiException(response.statusCode, "Request failed: ${response.statusCode}")
        }

        val parseStartElapsed = SystemClock.elapsedRealtime()
        val parsed = apiClient.moshi
            .adapter(B2CCategoriesResponse::class.java)
            .fromJson(response.body)
            ?: throw ApiException(response.statusCode, "Failed to parse response")
        val filename = apiClient.jsonFilenameForLog(url)
        val source = apiClient.jsonSourceForLog(url)
        val parseDuration = SystemClock.elapsedRealtime() - parseStartElapsed
        val byteSize = response.body.toByteArray().size

        StartupTracer.logJsonLoad(
            filename = filename,
            source = source,
            downloadMs = requestDuration,
            parseMs = parseDuration,
            responseSizeBytes = byteSize,
            success = true
        )
        // A null content field is returned as an empty list rather than a failure.
        parsed.content ?: emptyList()
    }

}
