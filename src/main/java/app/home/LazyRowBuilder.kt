/*
 * Builds the content of a horizontal lazy list in one of two layouts, chosen by the constructor.
 * Kind 0 emits one HomeRailItem per rail item, and kind 1 emits one ChannelGridColumn per channel
 * entry. Both constructors write their arguments into the same private fields, so several fields
 * hold different types depending on kind. When invoked inside a LazyListScope, invoke casts those
 * fields back according to kind and adds the items there.
 */
package app.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.focus.FocusRequester
import app.livetv.ChannelGridColumn
import app.ui.CardStyle

class LazyRowBuilder : (LazyListScope) -> Unit {
    private val kind: Int
    private val items: List<Any?>
    /**
     * Holds the rail index for kind 0 and the column count for kind 1.
     */
    private val count: Int
    private val focusRequester: FocusRequester
    /**
     * Holds the enabled flag for kind 0 and the focus flag for kind 1.
     */
    private val enabled: Boolean
    /**
     * Holds a CardStyle for kind 0 and the second FocusRequester for kind 1.
     */
    private val style: Any
    private val onSelect: (Any?) -> Unit
    /**
     * Holds the label map for kind 0 and the two-argument channel long-click lambda for kind 1.
     */
    private val labels: Any
    private val onPlay: (Any?) -> Unit
    private val onLoadMore: () -> Unit
    private val onFocus: (Any?) -> Unit
    /**
     * Declared as the common Function supertype because kind 0 stores a one-argument options
     * callback here, while kind 1 stores a no-argument back callback.
     */
    private val onOptionsClick: Function<Unit>

    /** Displays a home rail's items as a horizontal [LazyListScope] row. */
    internal constructor(
        items: List<Any?>,
        style: CardStyle,
        enabled: Boolean,
        labels: Map<*, *>,
        onSelect: (Any?) -> Unit,
        onPlay: (Any?) -> Unit,
        onFocus: (Any?) -> Unit,
        onLoadMore: () -> Unit,
        count: Int,
        focusRequester: FocusRequester,
        onOptionsClick: (Any?) -> Unit,
    ) {
        // Kind 0 selects the rail branch in invoke, and the casts there depend on the types stored
        // by this constructor.
        kind = 0
        this.items = items
        this.style = style
        this.enabled = enabled
        this.labels = labels
        this.onSelect = onSelect
        this.onPlay = onPlay
        this.onFocus = onFocus
        this.onLoadMore = onLoadMore
        this.count = count
        this.focusRequester = focusRequester
        this.onOptionsClick = onOptionsClick
    }

    /** Displays the channel list as a horizontal row of columns, one item per entry of [currentChannels]. */
    internal constructor(
        currentChannels: List<Any?>,
        columnCount: Int,
        focusRequester: FocusRequester,
        hasFocus: Boolean,
        secondFocusRequester: FocusRequester,
        onChannelClick: (Any?) -> Unit,
        onChannelLongClick: (Any?, Any?) -> Unit,
        onChannelPlay: (Any?) -> Unit,
        onLoadMore: () -> Unit,
        onChannelFocused: (Any?) -> Unit,
        onBack: () -> Unit,
    ) {
        // Kind 1 selects the channel branch, which reads style, labels and onOptionsClick back as
        // a FocusRequester, a long-click lambda and a back lambda.
        kind = 1
        items = currentChannels
        count = columnCount
        this.focusRequester = focusRequester
        enabled = hasFocus
        style = secondFocusRequester
        onSelect = onChannelClick
        labels = onChannelLongClick
        onPlay = onChannelPlay
        this.onLoadMore = onLoadMore
        onFocus = onChannelFocused
        onOptionsClick = onBack
    }

    /**
     * These casts are unchecked, and they match only because each kind reads back exactly what its
     * own constructor stored in the shared fields.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyListScope: LazyListScope) {
        when (kind) {
            0 -> {
                val railItems = items
                // Keys come from item hash codes, so items in one rail need distinct hash codes,
                // because lazy lists reject duplicate keys.
                lazyListScope.items(railItems, key = { it.hashCode() }) { item ->
                    HomeRailItem(
                        item = item,
                        style = style as CardStyle,
                        enabled = enabled,
                        labels = labels as Map<*, *>,
                        onSelect = onSelect,
                        onPlay = onPlay,
                        onFocus = onFocus,
                        onLoadMore = onLoadMore,
                        railIndex = count,
                        focusRequester = focusRequester,
                        onOptionsClick = onOptionsClick as (Any?) -> Unit,
                    )
                }
            }

            else -> {
                val currentChannels = items
                // Items are added by index rather than by list, and each column is keyed by the
                // hash code of its entry. Each entry is handed whole to one ChannelGridColumn.
                lazyListScope.items(
                    count = currentChannels.size,
                    key = { index -> currentChannels[index].hashCode() },
                ) { index ->
                    ChannelGridColumn(
                        channels = currentChannels[index],
                        columnCount = count,
                        focusRequester = focusRequester,
                        hasFocus = enabled,
                        secondFocusRequester = style as FocusRequester,
                        onChannelClick = onSelect,
                        onChannelLongClick = labels as (Any?, Any?) -> Unit,
                        onChannelPlay = onPlay,
                        onLoadMore = onLoadMore,
                        onChannelFocused = onFocus,
                        onBack = onOptionsClick as () -> Unit,
                    )
                }
            }
        }
    }
}
