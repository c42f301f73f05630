/*
 * Builds a Moshi instance with StrictJsonBooleanAdapter and hand-written adapters bound to six
 * model classes. Moshi then uses the tolerant readers, such as CdnMovieDetailJsonAdapter, whenever
 * it is asked for an adapter for one of those exact types.
 */
package com.drareza.network

import com.drareza.data.model.CdnMovieDetail
import com.drareza.data.model.CdnSeriesDetail
import com.drareza.data.model.RalraVikEventsEvent
import com.drareza.data.model.RailsChannelChunk
import com.drareza.data.model.SearchApiLiveChannel
import com.drareza.data.model.StrictJsonBooleanAdapter
import com.drareza.data.model.VodRailItem
import com.squareup.moshi.Moshi

object DrareZaMoshi {
    /**
     * Each call builds a new Moshi instance.
     */
    fun create(): Moshi = Moshi.Builder()
        .add(StrictJsonBooleanAdapter)
        .add(CdnMovieDetail::class.java, CdnMovieDetailJsonAdapter)
        .add(CdnSeriesDetail::class.java, CdnSeriesDetailJsonAdapter)
        .add(VodRailItem::class.java, VodRailItemJsonAdapter)
        .add(RailsChannelChunk::class.java, RailsChannelChunkJsonAdapter)
        .add(RalraVikEventsEvent::class.java, RalraVikEventsEventJsonAdapter)
        .add(SearchApiLiveChannel::class.java, SearchApiLiveChannelJsonAdapter)
        .build()
}
