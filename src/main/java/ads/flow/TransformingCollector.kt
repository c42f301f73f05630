/*
 * Passes each upstream value to the downstream collector after a step picked by the integer mode
 * fixed at construction. Some modes drop values: nulls, false booleans, or strings shorter than
 * two characters once trimmed. Others pull the ads or the rotation interval out of a hero ad
 * response, or reduce lists of favorites or watched items by type. Each branch casts to the type
 * it expects, so a mismatched upstream value throws ClassCastException inside emit. Every mode
 * above 20 takes the interval branch.
 */
package ads.flow

import app.home.SortComparator
import app.watched.MediaType
import app.watched.WatchedItem
import com.drareza.data.model.HeroAdResponse
import com.drareza.data.repository.ProfileHydrationGateState
import favorites.ContentType
import favorites.FavoriteItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that maps or filters each upstream value according to [mode] before passing it to [downstream].
 */
class TransformingCollector(
    val downstream: FlowCollector<Any?>,
    val mode: Int,
) : FlowCollector<Any?> {
    /**
     * Exactly one branch runs per value, and it emits at most once.
     */
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {
                if (value != null) downstream.emit(value)
            }
            // Inverts the gate flag, so an active gate sends false downstream.
            1 -> downstream.emit(!((value as ProfileHydrationGateState).isActive))
            2 -> {
                val current = value as Boolean
                // Only true passes; false is dropped.
                if (current) downstream.emit(value)
            }
            3 -> {
                val current = value as Boolean
                if (current) downstream.emit(value)
            }
            4 -> downstream.emit(!((value as ProfileHydrationGateState).isActive))
            5 -> downstream.emit((value as HeroAdResponse).ads)
            // Converts seconds to milliseconds as a Long, e.g. 5 becomes 5000.
            6 -> downstream.emit((value as HeroAdResponse).rotationIntervalSec * 1000L)
            7 -> {
                val items = value as List<FavoriteItem>
                val movies = items.filter { it.type == ContentType.MOVIE }
                // sortedWith builds a new list, so the upstream list stays unchanged.
                val sorted = movies.sortedWith(SortComparator(5))
                downstream.emit(sorted)
            }
            8 -> {
                val items = value as List<FavoriteItem>
                val shows = items.filter { it.type == ContentType.SERIES }
                val sorted = shows.sortedWith(SortComparator(6))
                downstream.emit(sorted)
            }
            9 -> downstream.emit((value as HeroAdResponse).ads)
            10 -> downstream.emit((value as HeroAdResponse).rotationIntervalSec * 1000L)
            11 -> downstream.emit((value as HeroAdResponse).ads)
            12 -> downstream.emit((value as HeroAdResponse).rotationIntervalSec * 1000L)
            13 -> {
                // The set collapses duplicate ids, e.g. ids 7, 7 and 9 give {7, 9}.
                val movies = (value as List<WatchedItem>).filter { it.type == MediaType.MOVIE }.map { it.id }.toSet()
                downstream.emit(movies)
            }
            14 -> downstream.emit((value as HeroAdResponse).ads)
            15 -> downstream.emit((value as HeroAdResponse).rotationIntervalSec * 1000L)
            16 -> {
                val trimmed = (value as String).trim()
                // The untrimmed string is emitted, e.g. " a " is dropped but " ab " passes with
                // its spaces.
                if (trimmed.length >= 2) downstream.emit(value)
            }
            17 -> {
                val movies = (value as List<WatchedItem>).filter { it.type == MediaType.MOVIE }.map { it.id }.toSet()
                downstream.emit(movies)
            }
            18 -> {
                val shows = (value as List<WatchedItem>).filter { it.type == MediaType.SERIES }.map { it.id }.toSet()
                downstream.emit(shows)
            }
            19 -> downstream.emit((value as HeroAdResponse).ads)
            20 -> downstream.emit((value as HeroAdResponse).rotationIntervalSec * 1000L)
            21 -> downstream.emit((value as HeroAdResponse).ads)
            else -> downstream.emit((value as HeroAdResponse).rotationIntervalSec * 1000L)
        }
    }
}
