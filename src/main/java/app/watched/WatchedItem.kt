/*
 * Pairs a content id and media type with its watch time in epoch milliseconds.
 */
package app.watched

data class WatchedItem(val id: String, val type: MediaType, val watchedAt: Long)
