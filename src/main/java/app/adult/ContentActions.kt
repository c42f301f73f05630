/*
 * A single Function1 reinterprets its three untyped constructor slots differently for each kind.
 * Callers must therefore pass target, callback and state objects that match the chosen kind, or
 * the casts inside invoke throw. Some kinds return an effect object, such as FocusMemoryEffect or
 * CleanupTask. All other kinds return Unit after calling into view models, state holders or
 * callbacks.
 */
package app.adult

import K.d0_2
import androidx.lifecycle.o_2
import androidx.lifecycle.w_2
import androidx.lifecycle.y_2
import app.browse.HomeLifecycleObserver
import app.browse.IndexLookupLambda
import app.home.ScreenContentLambda
import app.image.CronetImageLoader
import app.keys.ItemContentFn
import app.moviedetail.RefreshCoroutine
import app.state.CleanupTask
import com.drareza.data.model.SeriesItem
import com.drareza.data.model.VodMovie
import com.drareza.data.model.VodRailItem
import java.nio.charset.StandardCharsets

/**
 * Liefert je nach [kind] den passenden Callback:
 *  - 0 → DisposableEffect (Lifecycle-Observer, Refresh beim Resume)
 *  - 1 → onClick für Rail-, VOD- und Serien-Items
 *  - 2 → onFocusChanged (Fokus-Status merken, ggf. Coroutine starten)
 *  - 3 → LazyRow-Content einer Item-Zeile
 *  - 4 → gesprochenen Suchtext übernehmen und Suche auslösen
 *  - sonst → Navigation zur Route mit dem aktuellen Zustandswert
 */
class ContentActions(
    val target: Any?,
    val callback: Any?,
    val state: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {
    /**
     * Accepts state before callback and reorders them into the primary constructor, so both
     * argument orders yield the same fields.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(target: Any?, state: d0_2<*>, callback: Any?, kind: Int) :
        this(target, callback, state, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val isFirstResume = state as d0_2<Boolean>
                // When the flag is false, no observer is attached and FocusMemoryEffect(0) is
                // returned instead of a CleanupTask.
                if (!isFirstResume.value)
                    return FocusMemoryEffect(0)
                val viewModel = callback as AdultViewModel
                val observer = HomeLifecycleObserver(viewModel, 3)
                val owner = target as w_2
                owner.lifecycle.a(observer)
                val state = owner.lifecycle as y_2
                // Refresh runs at once only when the current lifecycle state compares at or above
                // RESUMED at the moment the observer is added.
                if (state.d.compareTo(o_2.RESUMED) >= 0) viewModel.refresh()
                // The returned CleanupTask is built from the same owner, observer and view model
                // that were just wired together.
                return CleanupTask(owner, observer, viewModel, 1)
            }
            1 -> {
                val onMovie = target as Function1<Any?, Any?>
                val onSeries = callback as Function1<Any?, Any?>
                // Rail items are routed by type. A non-blank details string is sent as "url:" plus
                // URL-safe, unwrapped Base64 of its UTF-8 bytes; for example, "a" becomes
                // "url:YQ==". Otherwise the plain id is sent, and any type other than movie or
                // series calls nothing.
                when (value) {
                    is VodRailItem -> when (value.type) {
                        "movie" -> onMovie(
                            value.details.takeUnless { it.isNullOrBlank() }?.let { raw ->
                                "url:" + android.util.Base64.encodeToString(
                                    raw.toByteArray(StandardCharsets.UTF_8),
                                    android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
                                )
                            } ?: value.id,
                        )

                        "series" -> onSeries(
                            value.details.takeUnless { it.isNullOrBlank() }?.let { raw ->
                                "url:" + android.util.Base64.encodeToString(
                                    raw.toByteArray(StandardCharsets.UTF_8),
                                    android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
                                )
                            } ?: value.id,
                        )
                    }

                    is VodMovie ->
                        onMovie(value.streamId)

                    is SeriesItem ->
                        onSeries(
                            value.detailsUrl.takeUnless { it.isNullOrBlank() }?.let { raw ->
                                "url:" + android.util.Base64.encodeToString(
                                    raw.toByteArray(StandardCharsets.UTF_8),
                                    android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
                                )
                            } ?: value.seriesId,
                        )

                    else -> {
                        // Any other value falls back to state, read as a nullable type tag. Tags
                        // other than "vod" and "series", and values of the wrong model type,
                        // invoke no callback.
                        val type = state as String?
                        when {
                            type == "vod" -> (value as? VodMovie)?.let { onMovie(it.streamId) }
                            type == "series" -> (value as? SeriesItem)?.let { series ->
                                onSeries(
                                    series.detailsUrl.takeUnless { it.isNullOrBlank() }?.let { raw ->
                                        "url:" + android.util.Base64.encodeToString(
                                            raw.toByteArray(StandardCharsets.UTF_8),
                                            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP
                                        )
                                    } ?: series.seriesId,
                                )
                            }
                        }
                    }
                }
                // Kind 1 returns Unit whether or not a callback ran.
                return Unit
            }
            2 -> {
                val focusState = value as b0.s_2
                // The flag is written into the Boolean state before any launch, so that state is
                // already updated when RefreshCoroutine starts. b() is called again for the check
                // below.
                val flag = focusState.b()
                (state as d0_2<Boolean>).value = flag
                if (focusState.b()) {
                    val refresh = RefreshCoroutine(callback as w.c_2, null)
                    // The launch uses target as the scope and callback as the RefreshCoroutine's
                    // input, and happens only in the true case.
                    Y4.C_2.u(target as Y4.B_2, null, 0, refresh, 3)
                }
                return Unit
            }
            3 -> {
                // Builds a row over the list in target. The item count is its size. Keys come from
                // ItemContentFn and IndexLookupLambda, and each item renders through
                // RowItemContent with the image loader from callback and the handler from state.
                val listScope = value as t.r_2
                val screenContent = ScreenContentLambda(25)
                val categories = target as List<*>
                val itemCount = categories.size
                val itemContent = ItemContentFn(screenContent, 6, categories)
                val indexLookup = IndexLookupLambda(categories, 23)
                val composable = RowItemContent(
                    categories,
                    callback as CronetImageLoader,
                    state as Function1<Any?, Any?>,
                    1,
                )
                // The composable is wrapped with a fixed integer and then handed to Z together
                // with the count and both lookups.
                val listContent = S.a_2(-1091073711, composable, true)
                (listScope as t.i_2).Z(itemCount, itemContent, indexLookup, listContent)
                return Unit
            }
            4 -> {
                // Order matters here. The query is replaced with the spoken text before
                // submitQuery, so the search runs on that text. The keyboard step is skipped when
                // callback is null.
                val spoken = value as String
                val searchVm = target as app.catalog2.SearchViewModel
                searchVm.updateQuery(spoken)
                val keyboard = callback as w0.O0_2?
                if (keyboard != null) {
                    (keyboard as w0.j0_2).a()
                }
                ((state as b0.g_2) as androidx.compose.ui.focus.b_2).a(8, false, true)
                searchVm.submitQuery()
                return Unit
            }
            else -> {
                // Sets the Boolean in state to true before target receives the route and the
                // current string value, which may be null.
                val route = value as String
                (state as d0_2<Boolean>).value = true
                val currentValue = (callback as d0_2<String?>).value
                (target as Function2<Any?, Any?, Any?>).invoke(route, currentValue)
                return Unit
            }
        }
    }
}
