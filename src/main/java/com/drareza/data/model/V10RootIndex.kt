/*
 * Groups an epoch with home, movie and series rail lists and three optional master entries, which
 * default to empty or null.
 */
package com.drareza.data.model

data class V10RootIndex(
    val epoch: Long,
    val homeRails: List<V10RootIndexEntry> = emptyList(),
    val movieRails: List<V10RootIndexEntry> = emptyList(),
    val seriesRails: List<V10RootIndexEntry> = emptyList(),
    val liveTvMaster: V10RootIndexEntry? = null,
    val sportMaster: V10RootIndexEntry? = null,
    val streams247Master: V10RootIndexEntry? = null,
)
