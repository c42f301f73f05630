/*
 * A kind-dispatched Function1 whose four untyped slots (owner, source, state and action) mean
 * something different for each kind. The casts throw when a caller passes the wrong types. Kinds
 * 0, 1 and 7 fill lazy grids or lists from a list. Kinds 5 and 8 attach a ResumeObserver to a
 * lifecycle owner and return a CleanupAction. Kinds 4, 6 and the fallback first store scroll
 * position with FocusMemory and then update state or route the item to a handler.
 */
package app.adult

import K.d0_2
import android.content.Context
import app.browse.CleanupAction
import app.browse.IndexLookupLambda
import app.browse.IndexedKeyLambda
import app.browse.LazyRowItemContent
import app.category.CategoryRail
import app.category.itemKey
import app.content.ComposeLambda
import app.core.RowContentTypeLambda
import app.home.ContinueWatchingItem2
import app.home.FocusedItem
import app.home.HeroLiveEpg
import app.home.HomeViewModel
import app.home.ScreenContentLambda
import app.image.CronetImageLoader
import app.moviedetail.AdultReelsViewModel
import app.moviedetail.ResumeObserver
import app.navigation2.FocusMemory
import app.navigation2.KeySelectorLambda
import app.profile2.ProfileSelectorViewModel
import app.rows.RowKeyLambda
import com.drareza.data.model.HeroAd
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import java.nio.charset.StandardCharsets

class HomeListContent(
    val owner: Any?,
    val source: Any?,
    val state: Any?,
    val action: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Lets action be given first and reorders it, so the fields match those set by the primary
     * constructor.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(action: Function1<Any?, Any?>, owner: Any?, source: Any?, state: Any?, kind: Int) :
        this(owner, source, state, action, kind)

    /**
     * Typed entry that fixes kind to 7. Source holds the categories, owner is a second list, state
     * is the ProfileSelectorViewModel, and action is the object later used as nav.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(
        source: d0_2<*>,
        owner: List<*>,
        state: ProfileSelectorViewModel,
        action: app.state2.C_2
    ) :
        this(owner, source, state, action, 7)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // Fills a grid whose count is the size of the list in owner. Keys come from
                // IndexedKeyLambda and IndexLookupLambda, and each cell is a GridItemContent using
                // the image loader and the two handlers.
                val listScope = value as u.i_2
                val screenContent = KeySelectorLambda(25)
                val categories = owner as List<*>
                val itemCount = categories.size
                val itemContent = IndexedKeyLambda(screenContent, 25, categories)
                val indexLookup = IndexLookupLambda(categories, 7)
                val composable = GridItemContent(
                    categories,
                    source as CronetImageLoader,
                    state as Function2<Any?, Any?, Any?>,
                    action as Function1<Any?, Any?>,
                    0
                )
                val listContent = S.a_2(699646206, composable, true)
                // Every item gets the same span value, u.g_2.h.
                val span = u.g_2.h
                listScope.e.b(itemCount, u.f_2(itemContent, span, indexLookup, listContent))
                return Unit
            }
            1 -> {
                val listScope = value as t.r_2
                // A non-null title adds one extra entry before the rows, passed the string "all"
                // and a CardItem built on the callback in state. A null title leaves only the
                // rows.
                val title = owner as String?
                if (title != null) {
                    n.t0_2.n(
                        listScope,
                        "all",
                        S.a_2(
                            1701790635,
                            CardItem(0, state as H3.a_2),
                            true
                        ),
                        2
                    )
                }
                val screenContent = KeySelectorLambda(24)
                // Source must be an ArrayList, not merely a List, or this cast throws.
                val items = source as ArrayList<*>
                val itemCount = items.size
                val itemContent = IndexedKeyLambda(screenContent, 26, items)
                val indexLookup = RowContentTypeLambda(3, items)
                val composable = RowItemContent(
                    items,
                    title,
                    action as Function1<Any?, Any?>,
                    0
                )
                (listScope as t.i_2).Z(
                    itemCount,
                    itemContent,
                    indexLookup,
                    S.a_2(-632812321, composable, true)
                )
                return Unit
            }
            2 -> {
                val callback = value as H3.a_2
                // The callback is deferred only when owner's flag is true and source's flag is
                // false. In that case it is parked in state and action's flag is raised. In every
                // other case, for example when both flags are true, callback.d() is called at
                // once.
                if ((owner as d0_2<Boolean>).value && !(source as d0_2<Boolean>).value) {
                    (state as d0_2<H3.a_2>).value = callback
                    (action as d0_2<Boolean>).value = true
                } else {
                    callback.d()
                }
                return Unit
            }
            3 -> {
                val ad = value as HeroAd
                // Movie_detail goes to action, series_detail to owner and live_channel to source,
                // each only when actionTarget is non-null. "screen" ignores the target and calls
                // d() on state, and any other actionType does nothing.
                when (ad.actionType) {
                    "movie_detail" -> ad.actionTarget?.let { (action as Function1<Any?, Any?>).invoke(it) }
                    "series_detail" -> ad.actionTarget?.let { (owner as Function1<Any?, Any?>).invoke(it) }
                    "live_channel" -> ad.actionTarget?.let { (source as Function1<Any?, Any?>).invoke(it) }
                    "screen" -> (state as H3.a_2).d()
                }
                return Unit
            }
            4 -> {
                val item = value as ContinueWatchingItem2
                val listState = source as t.z_2
                // The list's first visible index and scroll offset are stored under "last_watched"
                // with the item id before the hero state changes.
                val firstVisibleItemIndex = listState.d.b.d()
                val firstVisibleItemScrollOffset = listState.d.c.d()
                FocusMemory.saveRailFocus(
                    owner as Context,
                    "last_watched",
                    item.id,
                    firstVisibleItemIndex,
                    firstVisibleItemScrollOffset
                )
                // "episode" becomes "series", while "live" and "247" keep their names. Every other
                // content type becomes "vod".
                val contentMode = when (item.contentType) {
                    "episode" -> "series"
                    "live" -> "live"
                    "247" -> "247"
                    else -> "vod"
                }
                // Six of the FocusedItem arguments are passed as null. The EPG values are copied
                // straight from the item.
                val focusedItem = FocusedItem(
                    item.id,
                    item.title,
                    item.imageUrl,
                    null, null, null, null, null, null,
                    contentMode,
                    item.tmdbId,
                    item.epgNow,
                    item.epgNext,
                    item.epgNowStartEpoch,
                    item.epgNextStartEpoch
                )
                (action as d0_2<FocusedItem?>).value = focusedItem
                val homeViewModel = state as HomeViewModel
                // Without a tmdbId, the item id is used. For example, an episode with id "e1" and
                // no tmdbId loads hero info for "e1" as series. Live and 247 items skip this and
                // update the channel entry with their EPG data instead.
                val effectiveTmdbId = item.tmdbId ?: item.id
                when (item.contentType) {
                    "episode" -> homeViewModel.loadHeroContentInfo(
                        effectiveTmdbId,
                        "series"
                    )

                    "live", "247" -> homeViewModel.updateChannelEntry(
                        item.id,
                        item.title,
                        HeroLiveEpg(
                            item.id,
                            item.title,
                            item.epgNow,
                            item.epgNext,
                            item.epgNowStartEpoch,
                            item.epgNextStartEpoch,
                            item.imageUrl
                        )
                    )

                    else -> homeViewModel.loadHeroContentInfo(
                        effectiveTmdbId,
                        "vod"
                    )
                }
                return Unit
            }
            5 -> {
                // Builds a ResumeObserver from the reels view model and two scopes and adds it to
                // owner's lifecycle. It then returns a CleanupAction holding that same owner and
                // observer.
                val viewModel = source as AdultReelsViewModel
                val scope = state as Y4.B_2
                val scope2 = action as b0.o_2
                val observer = ResumeObserver(viewModel, scope, scope2)
                val owner = owner as androidx.lifecycle.w_2
                owner.lifecycle.a(observer)
                return CleanupAction(owner, 8, observer)
            }
            6 -> {
                // Focus is stored only when itemKey yields a non-null key, but the click below is
                // handled either way.
                itemKey(value)?.let { key: String ->
                    val rail = source as CategoryRail
                    val lazyState = state as t.z_2
                    FocusMemory.saveCategoryFocus(
                        owner as Context,
                        "movies",
                        rail.categoryId,
                        key,
                        lazyState.d.b.d(),
                        lazyState.d.c.d(),
                    )
                }
                val onPlay = action as Function1<Any?, Any?>
                // Rail items act only when their type is "movie" and pass id, while VodMovie
                // passes streamId. Any other value invokes nothing.
                when (value) {
                    is VodRailItem -> if (value.type == "movie") onPlay(value.id)

                    is VodMovie ->
                        onPlay(value.streamId)

                    else -> (value as? VodMovie)?.let { onPlay(it.streamId) }
                }
                return Unit
            }
            7 -> {
                val listScope = value as t.r_2
                // The category list is read from the state holder here, and the size check below
                // reads it again at that point.
                val categoriesState = source as d0_2<*>
                val categories = categoriesState.value as List<*>
                val screenContent = ScreenContentLambda(24)
                val itemCount = categories.size
                val itemContent = RowKeyLambda(screenContent, 29, categories)
                val indexLookup = IndexLookupLambda(categories, 20)
                val nav = action as app.state2.C_2
                val composable = LazyRowItemContent(
                    categories,
                    owner as List<*>,
                    state as ProfileSelectorViewModel,
                    nav,
                    1
                )
                val listContent = S.a_2(-1091073711, composable, true)
                (listScope as t.i_2).Z(itemCount, itemContent, indexLookup, listContent)
                // With fewer than 9 categories, one extra entry built from ComposeLambda with nav
                // is added after the rows. For example, 5 categories give 6 entries, while 9 or
                // more add nothing.
                if ((categoriesState.value as List<*>).size < 9) {
                    n.t0_2.n(
                        listScope, null, S.a_2(
                            -693559272, ComposeLambda(nav, 4), true
                        ), 3
                    )
                }
                return Unit
            }
            8 -> {
                val state2 = state as d0_2<*>
                val scope = action as b0.o_2
                val scope2 = source as Y4.B_2
                // Uses the same registration pattern as kind 5, but ResumeObserver receives the
                // scope from source, the state holder and the scope from action, in that order.
                val observer = ResumeObserver(scope2, state2, scope)
                val owner = owner as androidx.lifecycle.w_2
                owner.lifecycle.a(observer)
                return CleanupAction(owner, 11, observer)
            }
            else -> {
                // Only SeriesItem values act, so anything else, including null, does nothing.
                // Source here must be app.series.CategoryRail, a different type from the
                // CategoryRail used in kind 6.
                val movieVm = value as? SeriesItem
                movieVm?.let { v ->
                    val d = (source as app.series.CategoryRail)
                    val lazyState = state as t.z_2
                    FocusMemory.saveCategoryFocus(
                        owner as Context,
                        "series",
                        d.categoryId,
                        v.seriesId,
                        lazyState.d.b.d(),
                        lazyState.d.c.d(),
                    )
                    // After focus is stored under "series", the details URL is sent in the "url:"
                    // Base64 form. The series id is sent instead when the URL is null or blank.
                    val firstOnly = v.detailsUrl
                    val onDetail = action as Function1<Any?, Any?>
                    onDetail(
                        firstOnly.takeUnless { it.isNullOrBlank() }?.let { raw: String ->
                            "url:" + android.util.Base64.encodeToString(
                                raw.toByteArray(StandardCharsets.UTF_8),
                                android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
                            )
                        } ?: v.seriesId,
                    )
                }
                return Unit
            }
        }
    }
}
