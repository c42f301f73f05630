/*
 * Renders one lazy-list item from items at the given index: a movie card, a series card or a live
 * channel row, chosen by mode. The loosely typed constructor fields take a different role per
 * mode. In the two card modes, rowState and listState are state objects holding lists, and
 * callback is the ActorDetailViewModel. In the channel mode, rowState and listState are the select
 * and long-press callbacks, and callback feeds the key handler. Each handler object is read back
 * from the composer and rebuilt only when its inputs report a change or the stored value is
 * K.l_2.a. At a fixed index near the end of a card list, a LoadMoreMovies or LoadMoreSeries object
 * is passed to K.d_2.g.
 */
package app.content

import H.a1_2
import K.W_2
import K.d0_2
import K.o0_2
import actions.ItemAction
import com.drareza.data.api.ComposeSupport
import com.drareza.data.model.LiveChannel
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import config.RemoteConfigStore
import d0.M_2
import handlers.FocusChangeHandler
import app.catalog.LogoUrls
import n.t0_2
import s.X_2
import t0.I_2
import tv.ChannelLongPress
import tv.IndexedKeyHandler
import tv.TvColors

/**
 * Lazy list item content for the movie rail, the series rail and the live channel list;
 * [mode] picks which of them is rendered.
 */
class RailItemContent private constructor(
    val mode: Int,
    val items: List<*>,
    val palette: Z1.r_2?,
    val onClick: H3.k_2?,
    val focusRequester: b0.o_2?,
    val overlay: Any?,
    val fallbackText: Any?,
    val callback: Any?,
    val rowState: Any?,
    val listState: Any?,
) : kotlin.jvm.internal.l_2(4), H3.p_2 {

    /**
     * Used for both card modes: the caller supplies mode, overlay and fallbackText are focus
     * requesters, and callback is the view model.
     */
    constructor(
        items: List<*>,
        palette: Z1.r_2?,
        onClick: H3.k_2?,
        focusRequester: b0.o_2?,
        overlay: b0.o_2?,
        fallbackText: b0.o_2?,
        callback: ActorDetailViewModel?,
        rowState: d0_2?,
        listState: d0_2?,
        mode: Int,
    ) : this(mode, items, palette, onClick, focusRequester, overlay, fallbackText, callback, rowState, listState)

    /**
     * Channel constructor. Mode is fixed at 2. overlay is the network code placed in built logo
     * URLs, and fallbackText is the stream id of the channel that receives focusRequester.
     * rowState and listState carry the select and long-press callbacks.
     */
    constructor(
        items: List<*>,
        overlay: String?,
        fallbackText: String?,
        focusRequester: b0.o_2?,
        onClick: H3.k_2?,
        callback: H3.a_2?,
        rowState: H3.k_2?,
        listState: H3.n_2?,
        palette: Z1.r_2?,
    ) : this(2, items, palette, onClick, focusRequester, overlay, fallbackText, callback, rowState, listState)

    /**
     * Merges bits computed for scope and index into dirty, returns early when the skip test
     * passes, and otherwise composes the card or row for mode.
     */
    override fun n(scopeArg: Any?, indexArg: Any?, composerArg: Any?, changedArg: Any?): Any {
        val scope = scopeArg as t.c_2
        val index = (indexArg as Number).toInt()
        val composer = composerArg as K.q
        val changed = (changedArg as Number).toInt()
        var dirty = changed
        // When changed has no bits under mask 6, dirty gains 4 if composer.f(scope) is true and 2
        // otherwise; index is handled the same way under mask 0x30, with 32 or 16. For example,
        // changed 128 with both calls false gives dirty 128|2|16 = 146, and 146 and 0x93 is 146,
        // which passes the skip test.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.f(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // Nothing changed for this item and the composer allows skipping.
        if ((dirty and 0x93) == 146 && composer.C()) {
            composer.P()
            return Unit
        }
        // Modes 0 and 1 cast the item to VodMovie or SeriesItem, and any other mode casts it to
        // LiveChannel, so items must match mode or the cast throws.
        when (mode) {
            0 -> {
                val movie = items[index] as VodMovie
                composer.V(2050538161)
                val onClick = this.onClick
                val clickChanged = composer.f(onClick) or composer.h(movie)
                var clickAction = composer.L()
                // The stored value is replaced by a new MovieClick, and written back with f0, when
                // composer.f(onClick) or composer.h(movie) is true or the stored value is K.l_2.a;
                // otherwise the earlier object is reused.
                if (clickChanged || clickAction === K.l_2.a) {
                    clickAction = MovieClick(onClick, movie, 0)
                    composer.f0(clickAction)
                }
                // The movie card receives fallbackText as its extra requester only when rowState's
                // list is non-empty, and null otherwise.
                val neighbour = if (((rowState as d0_2).value as List<*>).isNotEmpty()) fallbackText as b0.o_2? else null
                // Only the card at index 0 receives focusRequester.
                RailCards.MovieCard(
                    movie,
                    palette,
                    clickAction as H3.a_2,
                    if (index == 0) focusRequester else null,
                    overlay as b0.o_2?,
                    neighbour,
                    composer,
                    24576
                )
                // Load the next page once the third-to-last item is composed.
                if (index == ((listState as d0_2).value as List<*>).size - 3) {
                    // The trigger compares index with the size of listState's list, not of items.
                    // With 20 entries it fires at index 17; with fewer than 3 entries the target
                    // is negative and no index matches.
                    composer.V(2051278130)
                    val viewModel = callback as ActorDetailViewModel
                    val viewModelChanged = composer.h(viewModel)
                    var loadMore = composer.L()
                    if (viewModelChanged || loadMore === K.l_2.a) {
                        loadMore = LoadMoreMovies(viewModel, null)
                        composer.f0(loadMore)
                    }
                    K.d_2.g(loadMore as H3.n_2, composer, index)
                } else {
                    // This branch also makes one V call, so every path through this mode makes two
                    // V calls before the two p(false) calls that follow.
                    composer.V(2037979006)
                }
                composer.p(false)
                composer.p(false)
            }
            1 -> {
                val series = items[index] as SeriesItem
                composer.V(278245032)
                val onClick = this.onClick
                val clickChanged = composer.f(onClick) or composer.h(series)
                var clickAction = composer.L()
                if (clickChanged || clickAction === K.l_2.a) {
                    clickAction = SeriesClick(onClick, series, 0)
                    composer.f0(clickAction)
                }
                // Unlike the movie card, the series card chooses overlay when rowState's list is
                // non-empty and fallbackText otherwise.
                val neighbour = (if (((rowState as d0_2).value as List<*>).isNotEmpty()) overlay else fallbackText) as b0.o_2?
                RailCards.SeriesCard(
                    series,
                    palette,
                    clickAction as H3.a_2,
                    if (index == 0) focusRequester else null,
                    neighbour,
                    null,
                    composer,
                    0
                )
                // Same trigger rule as the movie branch, based on listState's list size, building
                // LoadMoreSeries instead.
                if (index == ((listState as d0_2).value as List<*>).size - 3) {
                    composer.V(278853344)
                    val viewModel = callback as ActorDetailViewModel
                    val viewModelChanged = composer.h(viewModel)
                    var loadMore = composer.L()
                    if (viewModelChanged || loadMore === K.l_2.a) {
                        loadMore = LoadMoreSeries(viewModel, null)
                        composer.f0(loadMore)
                    }
                    K.d_2.g(loadMore as H3.n_2, composer, index)
                } else {
                    composer.V(262484972)
                }
                composer.p(false)
                composer.p(false)
            }
            else -> {
                val channel = items[index] as LiveChannel
                composer.V(703066201)
                // The focus state is created once, with K.d_2.Q(false, W_2.k), when the stored
                // value is K.l_2.a, and reused afterwards. It selects the background colour and is
                // handed to FocusChangeHandler.
                var focusedState = composer.L()
                if (focusedState === K.l_2.a) {
                    focusedState = K.d_2.Q(false, W_2.k)
                    composer.f0(focusedState)
                }
                val focused = focusedState as d0_2
                val channelLogo = channel.streamIcon?.takeIf { !it.isBlank() }
                // A null or blank streamIcon is replaced by a logo URL built from the CDN base,
                // the variant and the size. For example, base B, variant v, small logos, code 1
                // and stream id 42 give B/logos_square_v_37/osp1-42_square_v_37.webp.
                val logoUrl = channelLogo ?: run {
                    val streamId = channel.streamId
                    val size = if (LogoUrls.useLargeLogos()) 56 else 37
                    val baseUrl = RemoteConfigStore.config.cdn.baseUrl
                    val variant = LogoUrls.logoVariant()
                    // A null overlay gives the network code "1".
                    val networkCode = overlay as String? ?: "1"
                    "$baseUrl/logos_square_${variant}_$size/osp$networkCode-${streamId}_square_${LogoUrls.logoVariant()}_$size.webp"
                }

                val base = W.l_2.a
                val background = androidx.compose.foundation.a_2.b(
                    M3.e_2.j(
                        androidx.compose.foundation.layout.c_2.f(androidx.compose.foundation.layout.c_2.d(base, 1.0f), 56f),
                        y.e_2.a(8f)
                    ),
                    if (focused.value as Boolean) TvColors.cardFocused else TvColors.cardBackground,
                    M_2.a
                ).c(
                    if (channel.streamId == fallbackText as String?) {
                        // Only the channel whose streamId equals fallbackText has focusRequester
                        // attached to its modifier.
                        androidx.compose.ui.focus.a_2.b(base, focusRequester)
                    } else {
                        base
                    }
                )
                val onClick = this.onClick
                val focusChanged = composer.f(onClick) or composer.h(channel)
                var focusHandler = composer.L()
                if (focusChanged || focusHandler === K.l_2.a) {
                    focusHandler = FocusChangeHandler(onClick, channel, focused, 2)
                    composer.f0(focusHandler)
                }
                val focusModifier = androidx.compose.ui.focus.a_2.c(background, focusHandler as H3.k_2)
                // indexChanged is true when the index bits in dirty are 32. If those bits are 16,
                // indexBits is 48 xor 16 = 32, so the first test fails and the result is false. If
                // no bits under 0x70 are set, indexBits is 48 and composer.d(index) decides.
                val indexBits = (dirty and 0x70) xor 0x30
                val indexChanged = (indexBits > 32 && composer.d(index)) || (dirty and 0x30) == 32
                val keyTarget = callback as H3.a_2
                val keyChanged = indexChanged or composer.f(keyTarget)
                var keyHandler = composer.L()
                if (keyChanged || keyHandler === K.l_2.a) {
                    // IndexedKeyHandler captures index, so it is rebuilt when indexChanged is true
                    // as well as when keyTarget changes.
                    keyHandler = IndexedKeyHandler(index, 0, keyTarget)
                    composer.f0(keyHandler)
                }
                val keyModifier = androidx.compose.ui.input.key.a_2.b(focusModifier, keyHandler as H3.k_2)
                // In this mode, rowState is the select callback wrapped by ItemAction and passed
                // as the click action.
                val onSelect = rowState as H3.k_2
                val selectChanged = composer.f(onSelect) or composer.h(channel)
                var selectAction = composer.L()
                if (selectChanged || selectAction === K.l_2.a) {
                    selectAction = ItemAction(onSelect, channel, 2)
                    composer.f0(selectAction)
                }
                val onSelectClick = selectAction as H3.a_2
                val onLongPress = listState as H3.n_2
                val longPressTargetsChanged = composer.f(onLongPress) or composer.h(channel)
                // Repeats the index test from indexChanged because ChannelLongPress captures index
                // alongside onLongPress and channel.
                val longPressChanged =
                    ((indexBits > 32 && composer.d(index)) || (dirty and 0x30) == 32) or longPressTargetsChanged
                var longPressAction = composer.L()
                if (longPressChanged || longPressAction === K.l_2.a) {
                    longPressAction = ChannelLongPress(onLongPress, channel, index)
                    composer.f0(longPressAction)
                }
                val clickModifier = W.a_2.b(
                    keyModifier,
                    androidx.compose.foundation.d_2(true, null, null, null, onSelectClick, null, longPressAction as H3.a_2)
                )
                // The same value 12 is passed to the row modifier and to the modifier given to
                // s.b_2.b between the logo and the name.
                val padding = 12f
                val rowModifier = androidx.compose.foundation.layout.a_2.k(clickModifier, padding, 0.0f, 2)

                val measurePolicy: X_2 = s.W_2.b(s.h_2.a, W.b_2.p, composer, 48)
                val compositeKeyHash = composer.P
                val locals: o0_2 = composer.m()
                val materialized = W.a_2.d(composer, rowModifier)
                val factory = v0.g_2.b
                // Between Z and the later p(true), O selects l(factory) or i0. The Y calls then
                // write measurePolicy, locals and materialized in that order. The key hash goes
                // through ComposeSupport only when O is true or the value read by L differs from
                // compositeKeyHash.
                composer.Z()
                if (composer.O) {
                    composer.l(factory)
                } else {
                    composer.i0()
                }
                K.d_2.Y(v0.g_2.f, composer, measurePolicy)
                K.d_2.Y(v0.g_2.e, composer, locals)
                val setKeyHash = v0.g_2.g
                if (composer.O || composer.L() != compositeKeyHash) {
                    ComposeSupport.setCompositeKeyHash(compositeKeyHash, composer, compositeKeyHash, setKeyHash)
                }
                K.d_2.Y(v0.g_2.d, composer, materialized)

                val name = channel.name
                val logoModifier = M3.e_2.j(androidx.compose.foundation.layout.c_2.k(base, 40f), y.e_2.a(4f))
                val contentScale: I_2 = t0.h_2.b
                // Draws logoUrl, with the channel name passed next to it and logoModifier at 40
                // with corner value 4.
                M.e_2.d(
                    logoUrl, name, logoModifier, palette, contentScale, 80, 80, 0L, false, null, null,
                    composer, 1794048, 0, 1920
                )
                s.b_2.b(composer, androidx.compose.foundation.layout.c_2.n(base, padding))
                val label = channel.name
                val textColor = TvColors.textPrimary
                val fontSize = L2.u_2.m0(15)
                val fontWeight = J0.k_2.i
                a1_2.b(
                    label, t0_2.E(1.0f), textColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 2,
                    false, 1, 0, null, null, composer, 200064, 3120, 120784
                )
                // The row ends with p(true) after its content, followed by the p(false) that, as
                // in the other modes, follows the V call made at the start of this mode.
                composer.p(true)
                composer.p(false)
            }
        }
        // Every path returns Unit, including the early return taken by the skip test.
        return Unit
    }
}
