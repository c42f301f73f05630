/*
 * Runs a trimmed search query against the search API and rebuilds the response with fresh copies
 * of its six result lists. Movies and series are copied unchanged. Each live, 24/7, team and event
 * channel is first passed to contentFaultCatalogFilter.checkChannel and then kept whatever that
 * call returns. API failures and an empty query come back as a failed Result rather than an
 * exception.
 */
package com.drareza.data.repository

import com.drareza.data.model.SearchApiLiveChannel
import com.drareza.data.model.SearchApiMovie
import com.drareza.data.model.SearchApiResponse
import com.drareza.data.model.SearchApiSeries
import app.remoteconfig.RemoteConfigHolder

suspend fun ContentRepository.searchAll(query: String, limit: Int): Result<SearchApiResponse> {
    val trimmedQuery = query.trim()
    // A query that is empty after trimming, such as "   ", fails here without any API call.
    if (trimmedQuery.length == 0) return Result.failure(IllegalArgumentException("Empty query"))
    // Reads the remote config; the value itself is not used here.
    RemoteConfigHolder.config
    val result = v10SearchApiService.search(trimmedQuery, limit)
    // An API failure is returned unchanged, so its original exception reaches the caller.
    if (result.isFailure) return result
    val response = result.getOrThrow()
    val filter = contentFaultCatalogFilter
    val results = response.results
    val movies = results.movies
    // A null list in the response stays null in the rebuilt result and is not replaced by an empty
    // list.
    var keptMovies: ArrayList<SearchApiMovie>? = null
    if (movies != null) {
        keptMovies = ArrayList<SearchApiMovie>()
        val movieIterator = movies.iterator()
        while (movieIterator.hasNext()) {
            val movie = movieIterator.next()
            // The id is read, but every movie is kept.
            movie.id.toString()
            keptMovies.add(movie)
        }
    }
    val series = results.series
    var keptSeries: ArrayList<SearchApiSeries>? = null
    if (series != null) {
        keptSeries = ArrayList<SearchApiSeries>()
        val seriesIterator = series.iterator()
        while (seriesIterator.hasNext()) {
            val show = seriesIterator.next()
            // The id is read, but every series is kept.
            show.id.toString()
            keptSeries.add(show)
        }
    } else {
        keptSeries = null
    }
    val live = results.live
    var keptLive: ArrayList<SearchApiLiveChannel>? = null
    if (live != null) {
        keptLive = ArrayList<SearchApiLiveChannel>()
        val liveIterator = live.iterator()
        while (liveIterator.hasNext()) {
            val channel = liveIterator.next()
            // The return value of checkChannel is ignored and every channel is added. The filter
            // changes nothing in the result, and only an exception it throws would leave this
            // function, outside the Result.
            filter.checkChannel(channel)
            keptLive.add(channel)
        }
    }
    val channels247 = results.channels247
    var keptChannels247: ArrayList<SearchApiLiveChannel>? = null
    if (channels247 != null) {
        keptChannels247 = ArrayList<SearchApiLiveChannel>()
        val channels247Iterator = channels247.iterator()
        while (channels247Iterator.hasNext()) {
            val channel = channels247Iterator.next()
            filter.checkChannel(channel)
            keptChannels247.add(channel)
        }
    }
    val teamChannels = results.teamChannels
    var keptTeamChannels: ArrayList<SearchApiLiveChannel>? = null
    if (teamChannels != null) {
        keptTeamChannels = ArrayList<SearchApiLiveChannel>()
        val teamChannelIterator = teamChannels.iterator()
        while (teamChannelIterator.hasNext()) {
            val channel = teamChannelIterator.next()
            filter.checkChannel(channel)
            keptTeamChannels.add(channel)
        }
    }
    val events = results.events
    var keptEvents: ArrayList<SearchApiLiveChannel>? = null
    if (events != null) {
        keptEvents = ArrayList<SearchApiLiveChannel>()
        val eventIterator = events.iterator()
        while (eventIterator.hasNext()) {
            val event = eventIterator.next()
            filter.checkChannel(event)
            keptEvents.add(event)
        }
    }
    // copy replaces only the six list fields, and every other field of response and results is
    // carried over as received.
    return Result.success(response.copy(results = results.copy(movies = keptMovies, series = keptSeries, live = keptLive, events = keptEvents, channels247 = keptChannels247, teamChannels = keptTeamChannels)))
}
