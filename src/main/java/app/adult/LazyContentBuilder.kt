/*
 * Fills a LazyListScope with either the home list or a season row, chosen by a mode flag that the
 * public constructor sets. Both public constructors store their arguments in untyped slots (items,
 * source, onItemClick, first, second, third). invoke casts those slots back according to mode, so
 * the slot order in each constructor must match the casts in invoke. Home mode emits last-played
 * entries before the rails, and season mode emits one entry per item.
 */
package app.adult

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester
import app.content.ItemContentFn
import app.image.CronetImageLoader
import app.moviedetail.ItemMapper
import app.moviedetail.ShowItemContent
import app.player.ui.VodCardProgress
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.Season
import com.drareza.data.model.XAdultHomeRail

// Builds the items of the home list (last played and rails) or of a season row.
internal class LazyContentBuilder private constructor(
    private val mode: Int,
    private val items: List<*>,
    private val source: Any?,
    private val onItemClick: Function1<*, *>,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
) : (LazyListScope) -> Unit {

    // Home list: last played channels followed by the rails.
    constructor(
        lastPlayed: List<LiveChannel>,
        rails: List<XAdultHomeRail>,
        imageLoader: CronetImageLoader,
        progressFor: (String, Int?) -> VodCardProgress,
        onChannelClick: (LiveChannel) -> Unit,
        onRailClick: (XAdultHomeRail) -> Unit,
    ) : this(0, lastPlayed, rails, onChannelClick, imageLoader, progressFor, onRailClick)

    // Row of items for a season.
    constructor(
        items: List<*>,
        season: Season?,
        onItemClick: Function1<*, *>,
        firstFocus: FocusRequester,
        secondFocus: FocusRequester,
        thirdFocus: FocusRequester,
    ) : this(1, items, season, onItemClick, firstFocus, secondFocus, thirdFocus)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyListScope) {
        when (mode) {
            0 -> {
                // In home mode, items holds the last played channels, first the image loader,
                // second the progress lookup, source the rails and third the rail click.
                val lastPlayed = items as List<LiveChannel>
                val imageLoader = first as CronetImageLoader
                val progressFor = second as (String, Int?) -> VodCardProgress
                val onChannelClick = onItemClick as (LiveChannel) -> Unit
                // The header and row are added only when at least one channel was last played.
                // With an empty list, the rails come first.
                if (lastPlayed.isNotEmpty()) {
                    scope.item(key = "last-played-header") {
                        LastPlayedHeader()
                    }
                    scope.item(key = "last-played-row") {
                        ItemContentFn(lastPlayed, imageLoader, progressFor, onChannelClick, 2).Content()
                    }
                }
                val rails = source as List<XAdultHomeRail>
                val onRailClick = third as (XAdultHomeRail) -> Unit
                // Rail tags become the item keys, and LazyList requires unique keys, so no two
                // rails may share a tag.
                scope.items(rails.size, key = { index -> rails[index].tag }) { index ->
                    RailSectionContent(rails, onRailClick, imageLoader, progressFor, onChannelClick).Content(index)
                }
            }
            else -> {
                // Season mode keys each item by whatever the ItemMapper returns for it, so those
                // values must be unique across items.
                val keyOf = ItemMapper(14)
                // Each visible index builds a ShowItemContent from the same shared items, season,
                // click and three focus requesters, and passes only the index.
                scope.items(items.size, key = { index -> keyOf(items[index]) }) { index ->
                    ShowItemContent(
                        items,
                        source as Season?,
                        onItemClick,
                        first as FocusRequester,
                        second as FocusRequester,
                        third as FocusRequester,
                        1,
                    ).Content(index)
                }
            }
        }
    }
}
