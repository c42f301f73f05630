package app.browse

import java.util.ArrayList

/**
 * A titled row of cards in the browse grid.
 *
 * The section title is tappable when `tag` or `railKey` is set.
 */
data class BrowseRail(
    val id: String,
    val title: String,
    val tag: String?,
    val railKey: String?,
    val cards: ArrayList<CardItem>,
    /** Total card count; the part not yet in [cards] is passed on as remaining. */
    val total: Int,
)
