/*
 * Builds lazy-list content for either a home section grid or a person's filmography, chosen by the
 * constructor. Kind 0 emits one HomeGridRow per row. Kind 1 emits movie cards, then show cards,
 * then an optional see-more card, all in one scope. Both constructors reuse the same fields for
 * different types, and invoke casts each field back according to kind. As a result, the meaning of
 * a field depends on which constructor built the object.
 */
package app.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.focus.FocusRequester
import app.moviedetail.FilmographyMovieCard
import app.moviedetail.FilmographyShowCard
import app.moviedetail.PersonFilmography
import app.moviedetail.SeeMoreCard
import app.ui.CardStyle

class SectionRowBuilder : (LazyListScope) -> Unit {
    private val kind: Int
    private val items: List<Any?>
    /**
     * Holds the focused index (Int?) for kind 0 and the shows list for kind 1.
     */
    private val sectionItems: Any?
    private val hasMore: Boolean
    /**
     * Holds the progress map for kind 0 and the PersonFilmography for kind 1.
     */
    private val section: Any
    private val style: CardStyle
    private val onItemClick: (Any?) -> Unit
    private val onFocus: (Any?) -> Unit
    private val focusRequester: FocusRequester
    /**
     * Holds the row focus callback for kind 0 and the second FocusRequester for kind 1.
     */
    private val secondary: Any
    /**
     * Holds the load-more callback for kind 0 and the third FocusRequester for kind 1.
     */
    private val trailing: Any
    private val onShowClick: (Any?) -> Unit
    /**
     * In kind 0 it forms part of every row key; in kind 1 it is passed only to SeeMoreCard.
     */
    private val columnCount: Int
    private val onSectionClick: (Any?, Any?) -> Unit

    /** Grid rows of a home section, one item per entry of [items]. */
    internal constructor(
        items: List<Any?>,
        columnCount: Int,
        hasMore: Boolean,
        focusedIndex: Int?,
        focusRequester: FocusRequester,
        progress: Map<*, *>,
        onItemClick: (Any?) -> Unit,
        onFocus: (Any?) -> Unit,
        style: CardStyle,
        onShowClick: (Any?) -> Unit,
        onSectionClick: (Any?, Any?) -> Unit,
        onRowFocus: (Any?) -> Unit,
        onLoadMore: () -> Unit,
    ) {
        kind = 0
        this.items = items
        this.columnCount = columnCount
        this.hasMore = hasMore
        sectionItems = focusedIndex
        this.focusRequester = focusRequester
        section = progress
        this.onItemClick = onItemClick
        this.onFocus = onFocus
        this.style = style
        this.onShowClick = onShowClick
        this.onSectionClick = onSectionClick
        secondary = onRowFocus
        trailing = onLoadMore
    }

    /** Movies, then shows, then an optional "see more" item for a person's filmography. */
    internal constructor(
        columnCount: Int,
        onItemClick: (Any?) -> Unit,
        onFocus: (Any?) -> Unit,
        onShowClick: (Any?) -> Unit,
        onSectionClick: (Any?, Any?) -> Unit,
        style: CardStyle,
        focusRequester: FocusRequester,
        secondFocusRequester: FocusRequester,
        thirdFocusRequester: FocusRequester,
        movies: List<Any?>,
        shows: List<Any?>,
        section: PersonFilmography,
        hasMore: Boolean,
    ) {
        kind = 1
        this.items = movies
        sectionItems = shows
        this.hasMore = hasMore
        this.section = section
        this.style = style
        this.onItemClick = onItemClick
        this.onFocus = onFocus
        this.focusRequester = focusRequester
        secondary = secondFocusRequester
        trailing = thirdFocusRequester
        this.onShowClick = onShowClick
        this.columnCount = columnCount
        this.onSectionClick = onSectionClick
    }

    /**
     * These casts are unchecked and are valid only for the kind whose constructor stored the
     * values.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: LazyListScope) {
        when (kind) {
            0 -> {
                val rows = items
                // Each row key joins the row's hash code with the column count, so a row with hash
                // 42 in a 3-column grid gets "42_3". Changing the column count gives every row a
                // new key.
                o.items(
                    count = rows.size,
                    key = { index -> "${rows[index].hashCode()}_$columnCount" },
                ) { index ->
                    HomeGridRow(
                        row = rows[index],
                        hasMore = hasMore,
                        focusedIndex = sectionItems as Int?,
                        focusRequester = focusRequester,
                        progress = section as Map<*, *>,
                        onItemClick = onItemClick,
                        onFocus = onFocus,
                        style = style,
                        onShowClick = onShowClick,
                        onSectionClick = onSectionClick,
                        onRowFocus = secondary as (Any?) -> Unit,
                        onLoadMore = trailing as () -> Unit,
                    )
                }
            }

            else -> {
                val list = items
                // The extra focus requesters are cast once and then handed to all three card
                // types.
                val secondFocusRequester = secondary as FocusRequester
                val thirdFocusRequester = trailing as FocusRequester
                // Movies and shows are keyed by their hash codes in the same scope, so no movie
                // may share a hash code with another movie or with a show, because lazy lists need
                // unique keys.
                o.items(list, key = { it.hashCode() }) { movie ->
                    FilmographyMovieCard(
                        movie = movie,
                        style = style,
                        onClick = onItemClick,
                        onFocus = onFocus,
                        focusRequester = focusRequester,
                        secondFocusRequester = secondFocusRequester,
                        thirdFocusRequester = thirdFocusRequester,
                    )
                }
                val showList = sectionItems as List<Any?>
                // Show cards receive no focus callback; only movie cards report focus.
                o.items(showList, key = { it.hashCode() }) { show ->
                    FilmographyShowCard(
                        show = show,
                        style = style,
                        onClick = onShowClick,
                        focusRequester = focusRequester,
                        secondFocusRequester = secondFocusRequester,
                        thirdFocusRequester = thirdFocusRequester,
                    )
                }
                // The see-more item follows the shows and is added only when hasMore is true. Its
                // String key is built from the filmography's value, which keeps it separate from
                // the Int hash-code keys.
                if (hasMore) {
                    val filmography = section as PersonFilmography
                    o.item(key = "see_more_" + filmography.value) {
                        SeeMoreCard(
                            columnCount = columnCount,
                            onClick = onSectionClick,
                            filmography = filmography,
                            focusRequester = focusRequester,
                            secondFocusRequester = secondFocusRequester,
                            thirdFocusRequester = thirdFocusRequester,
                        )
                    }
                }
            }
        }
    }
}
