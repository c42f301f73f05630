/*
 * Handles two jobs in one callback object, chosen by the private kind code that each public
 * constructor sets. The list constructor sets kind 1: invoke then treats its input as a
 * LazyListScope and hands t0_2.o the list size, an AdultKeyMapper and a composable
 * LiveTvSectionContent built from the stored values. The constructor taking the view model and
 * MutableState holders sets kind 0: invoke then treats its input as a clicked FavoriteItem. Movies
 * and series go straight to their selection callbacks. Channels either open the inline player
 * through the shared states or launch playFavoriteChannel in the view model scope.
 */
package app.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.lifecycle.viewModelScope
import favorites.ContentType
import favorites.FavoriteItem
import app.livetv.AdultKeyMapper
import app.livetv.LiveTvSectionContent
import app.navigation2.PlayerUrlBuilder
import app.focus.o_2
import kotlinx.coroutines.launch
import n.t0_2

/**
 * The fields are typed Any? because each kind stores different objects in the same slot and invoke
 * casts them back. For kind 1, pendingSelection holds the focus target and playerVisible holds the
 * primary action. For kind 0, those slots hold MutableState holders.
 */
class HomeContentHandler private constructor(
    private val kind: Int,
    private val owner: Any?,
    private val selectedChannel: Any?,
    private val pendingSelection: Any?,
    private val playerVisible: Any?,
    private val flag: Boolean,
    private val playerOption: Any?,
    private val onNavigateToPlayer: (String) -> Unit,
    private val playerUrl: Any?,
    private val onMovieSelected: (String) -> Unit,
    private val onSeriesSelected: (String) -> Unit
) : Function1<Any?, Unit> {

    /**
     * Stores items as owner and the two-argument item action in playerUrl, so this argument order
     * must match the casts in the kind 1 branch of invoke.
     */
    constructor(
        items: List<*>,
        selectedChannelId: String?,
        focusTarget: o_2,
        primaryAction: () -> Unit,
        enabled: Boolean,
        secondaryAction: () -> Unit,
        onItemClick: (String) -> Unit,
        onItemAction: (Any?, Any?) -> Unit,
        onMovieSelected: (String) -> Unit,
        onSeriesSelected: (String) -> Unit
    ) : this(
        1,
        items,
        selectedChannelId,
        focusTarget,
        primaryAction,
        enabled,
        secondaryAction,
        onItemClick,
        onItemAction,
        onMovieSelected,
        onSeriesSelected
    )

    /**
     * Keeps the view model as owner, plus the five MutableState holders that the channel branch
     * reads and clears.
     */
    constructor(
        enabled: Boolean,
        viewModel: HomeViewModel,
        onNavigateToPlayer: (String) -> Unit,
        onMovieSelected: (String) -> Unit,
        onSeriesSelected: (String) -> Unit,
        selectedChannelId: MutableState<String?>,
        pendingSelection: MutableState<String?>,
        playerVisible: MutableState<Boolean>,
        playerOption: MutableState<Boolean>,
        playerUrl: MutableState<String?>
    ) : this(
        0,
        viewModel,
        selectedChannelId,
        pendingSelection,
        playerVisible,
        enabled,
        playerOption,
        onNavigateToPlayer,
        playerUrl,
        onMovieSelected,
        onSeriesSelected
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?) {
        // Kind 1 builds list content; any other kind value handles a favorite click.
        when (kind) {
            1 -> {
                val scope = input as LazyListScope
                val list = owner as List<*>
                t0_2.o(
                    scope,
                    list.size,
                    AdultKeyMapper(list, 1),
                    composableLambdaInstance(
                        1029819007,
                        true,
                        LiveTvSectionContent(
                            list,
                            selectedChannel as String?,
                            pendingSelection as o_2,
                            playerVisible as () -> Unit,
                            flag,
                            playerOption as () -> Unit,
                            onNavigateToPlayer,
                            playerUrl as (Any?, Any?) -> Unit,
                            onMovieSelected,
                            onSeriesSelected
                        )
                    ),
                    4
                )
            }
            else -> {
                // The cast throws ClassCastException if a kind 0 handler receives anything but a
                // FavoriteItem.
                val item = input as FavoriteItem
                val type = item.type
                val stableId = item.id
                when (type) {
                    ContentType.MOVIE -> {
                        // Prefers tmdbId and falls back to the favorite id only when tmdbId is
                        // null; an empty tmdbId is passed through as is.
                        onMovieSelected(item.tmdbId ?: stableId)
                        return
                    }
                    ContentType.SERIES -> {
                        onSeriesSelected(item.tmdbId ?: stableId)
                        return
                    }
                    else -> {}
                }
                // Channel favorites fall back to the favorite id when no stream id is stored
                val itemId = item.streamId?.takeUnless { it.isBlank() } ?: stableId
                // The inline-player shortcut runs only when flag is true, this item matches the
                // selected channel and the pending value is non-blank; in every other case control
                // reaches the view model launch at the end.
                if (flag) {
                    val selected = selectedChannel as MutableState<String?>
                    if (selected.value == itemId) {
                        val pending = pendingSelection as MutableState<String?>
                        val pendingValue = pending.value
                        if (pendingValue != null && !pendingValue.isBlank()) {
                            (playerVisible as MutableState<Boolean>).value = true
                            // CHANNEL_247 maps to "247"; every other type that reaches here maps
                            // to "live".
                            val streamKind = when (type) {
                                ContentType.CHANNEL_247 -> "247"
                                else -> "live"
                            }
                            val option = (playerOption as MutableState<Boolean>).value
                            val itemUrl = PlayerUrlBuilder.buildPlayerUrl(
                                streamKind,
                                itemId,
                                item.name,
                                null,
                                option,
                                imageUrl = item.imageUrl
                            )
                            (playerUrl as MutableState<String?>).value = itemUrl
                            // Setting pending to null consumes the selection, so the shortcut
                            // cannot fire again until both states are set anew.
                            selected.value = null
                            pending.value = null
                            return
                        }
                    }
                }
                val viewModel = owner as HomeViewModel
                // launch returns at once; playFavoriteChannel runs inside viewModelScope and is
                // cancelled when the view model is cleared.
                viewModel.viewModelScope.launch {
                    playFavoriteChannel(viewModel, item, onNavigateToPlayer)
                }
            }
        }
    }
}
