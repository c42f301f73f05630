/*
 * Packs four unrelated UI callbacks into one function object: a player TextureView factory, a
 * focus-change handler, a favorite-click handler and a favorites list builder for a lazy list.
 * Each constructor sets kind and stores its five arguments in the same five untyped fields, and
 * invoke casts them back in the branch for that kind. A field's meaning depends on which
 * constructor filled it, so each branch must read the fields in the same roles its constructor
 * assigned.
 */
package app.player.ui

import android.content.Context
import android.view.TextureView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import app.adult.RailSectionContent
import app.home.FocusedItem
import app.home.HomeViewModel
import app.navigation2.FocusMemory
import favorites.ContentType
import favorites.FavoriteItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One callback class shared by several screens; `kind` selects which behaviour invoke runs.
class SearchCallbacks : (Any?) -> Any? {
    /**
     * The constructors set 0 to 3; any value other than 0, 1 or 2 runs the favorites-list branch.
     */
    private val kind: Int
    private val source: Any?
    private val target: Any?
    private val argument: Any?
    private val state: MutableState<*>
    /**
     * Holds skipNextFocus, playerState, the Context or selectedState, depending on the
     * constructor.
     */
    private val host: Any?

    constructor(
        onFocused: (Boolean) -> Unit,
        focusRequester: FocusRequester?,
        coroutineScope: CoroutineScope,
        isFocused: MutableState<Boolean>,
        skipNextFocus: MutableState<Boolean>,
    ) {
        // Focus-change variant; invoke expects a FocusState.
        kind = 1
        this.source = onFocused
        this.target = focusRequester
        this.argument = coroutineScope
        this.state = isFocused
        this.host = skipNextFocus
    }

    constructor(
        surfaceState: MutableState<*>,
        playerState: MutableState<*>,
        errorState: MutableState<*>,
        readyState: MutableState<*>,
        streamUrl: String,
    ) {
        // Surface variant; invoke expects a Context and returns a new TextureView.
        kind = 0
        this.state = surfaceState
        this.host = playerState
        this.source = errorState
        this.target = readyState
        this.argument = streamUrl
    }

    constructor(
        context: Context,
        screenKey: String,
        listState: LazyListState,
        homeViewModel: HomeViewModel,
        focusedItem: MutableState<FocusedItem?>,
    ) {
        // Favorite-click variant; invoke expects a FavoriteItem.
        kind = 2
        this.host = context
        this.argument = screenKey
        this.source = listState
        this.target = homeViewModel
        this.state = focusedItem
    }

    constructor(
        items: List<FavoriteItem>,
        focusRequester: FocusRequester?,
        focusedState: MutableState<*>,
        selectedState: MutableState<*>,
        onItemClick: (FavoriteItem) -> Unit,
    ) {
        // List variant; invoke expects a LazyListScope, the receiver of a lazy list's content.
        kind = 3
        this.source = items
        this.target = focusRequester
        this.state = focusedState
        this.host = selectedState
        this.argument = onItemClick
    }

    /**
     * Returns the TextureView for kind 0 and Unit otherwise. A p1 of the wrong type for the kind
     * throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // A new view and listener are made on every call, with the stored states and URL
                // passed back in their constructor roles.
                val view = TextureView(p1 as Context)
                view.surfaceTextureListener = PlayerSurfaceListener(
                    state,
                    host as MutableState<*>,
                    source as MutableState<*>,
                    target as MutableState<*>,
                    argument as String
                )
                return view
            }
            1 -> {
                val focusState = p1 as FocusState
                val isFocused = state as MutableState<Boolean>
                // True only on a change from unfocused to focused. For example, stored false with
                // a focused event gives true, but a second focused event with stored true gives
                // false.
                val gainedFocus = focusState.isFocused && !isFocused.value
                isFocused.value = focusState.isFocused
                // onFocused(true) fires on every focused event, including repeats; it is never
                // called with false.
                if (focusState.isFocused) {
                    (source as (Boolean) -> Unit)(true)
                }
                if (gainedFocus) {
                    val requester = target as FocusRequester?
                    if (requester != null) {
                        val skipNextFocus = host as MutableState<Boolean>
                        // A set skipNextFocus absorbs exactly one focus gain: it is cleared and no
                        // request is made, so the next gain requests focus again.
                        if (skipNextFocus.value) {
                            skipNextFocus.value = false
                        } else {
                            (argument as CoroutineScope).launch { requester.requestFocus() }
                        }
                    }
                }
            }
            2 -> {
                val favorite = p1 as FavoriteItem
                val listState = source as LazyListState
                // The list position is captured and saved with the screen key and item id before
                // any navigation starts.
                val index = listState.firstVisibleItemIndex
                val offset = listState.firstVisibleItemScrollOffset
                val id = favorite.id
                FocusMemory.save(host as Context, argument as String, id, index, offset)
                // The when is exhaustive over ContentType with no else. RADIO shares the "live"
                // type string, and CHANNEL_247 maps to "247".
                val type = when (favorite.type) {
                    ContentType.LIVE -> "live"
                    ContentType.VOD -> "vod"
                    ContentType.SERIES -> "series"
                    ContentType.RADIO -> "live"
                    ContentType.CHANNEL_247 -> "247"
                }
                // A null or blank name falls back to the id; for example, a name of "  " with id
                // "42" yields the title "42".
                val title = favorite.name?.takeUnless { it.isBlank() } ?: id
                (state as MutableState<FocusedItem?>).value = FocusedItem(
                    title, favorite.url, favorite.logo,
                    null, null, null, null, null, null,
                    type, favorite.streamId
                )
                // LIVE, RADIO and CHANNEL_247 play by URL under the resolved title. VOD and SERIES
                // open details by streamId, or by id when streamId is null.
                val viewModel = target as HomeViewModel
                when (favorite.type) {
                    ContentType.LIVE -> viewModel.playChannel(title, favorite.url, null)
                    ContentType.VOD -> viewModel.openDetails(favorite.streamId ?: id, "vod")
                    ContentType.SERIES -> viewModel.openDetails(favorite.streamId ?: id, "series")
                    ContentType.RADIO, ContentType.CHANNEL_247 -> viewModel.playChannel(title, favorite.url, null)
                }
            }
            else -> {
                // Items are keyed by id, so the ids must be unique because lazy lists reject
                // duplicate keys.
                val favorites = source as List<FavoriteItem>
                val focusRequester = target as FocusRequester?
                val focusedState = state
                val selectedState = host as MutableState<*>
                val onItemClick = argument as (FavoriteItem) -> Unit
                (p1 as LazyListScope).items(favorites, key = { it.id }) { favorite ->
                    RailSectionContent(favorite, focusRequester, focusedState, selectedState, onItemClick)
                }
            }
        }
        // Kinds 1 to 3 produce no value, so Unit is returned for them.
        return Unit
    }
}
