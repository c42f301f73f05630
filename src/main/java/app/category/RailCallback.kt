/*
 * Packs several unrelated callbacks into one Function1: classId picks the branch, and state is the
 * one holder that each branch reads or writes. Branches 0 and 20 build a lazy-list key for a rail,
 * branches 3 and 4 emit lazy rows, and branch 9 and the fallback write into state. Branch 18
 * publishes a setter and returns it wrapped in a DisposeAction. Each branch casts arg and
 * state.value to the type it expects, so a mismatched classId, state and arg fails with
 * ClassCastException.
 */
package app.category

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusState
import app.browse.IndexLookupLambda
import app.callbacks.CallbackAction
import app.catalog.CatalogRail
import app.compose.util.ComposeModifiers
import app.core2.DisposeAction
import app.dispatch.ThemeColors
import app.fullscreen.RailRowLambda
import app.player.ui.activeSetter
import app.profile2.ProfileSetter
import app.profile2.SlotChipContent
import app.util.StringConcat
import com.drareza.data.api.DrawHelpers

class RailCallback(
    private val classId: Int,
    private val state: MutableState<Any?>,
) : Function1<Any?, Any?> {

    /**
     * The branch is chosen on every call, and any classId without its own branch, such as 2 or 5,
     * falls through to the FocusState branch at the end.
     */
    override fun invoke(arg: Any?): Any? {
        when (classId) {
            0 -> {
                val index = arg as Int
                val rail = (state.value as List<*>)[index] as CategoryRail
                var key: String = rail.categoryId
                if (key.isBlank()) {
                    // No category id: derive the key from the chunk URL.
                    val url = rail.chunk1Url
                    // For url "movies/action_1.json" this keeps the part after the first '/'
                    // ("action_1.json") and then the part before the first '_' ("action"). With no
                    // '/', the whole url is used, and with no '_', the whole remainder is kept.
                    key = url.substringAfter('/', url).substringBefore('_')
                }
                // If the key is still blank, for example when the url is empty, the key is built
                // from the rail's index instead, so each rail still gets its own key.
                return StringConcat.concat("rail_", if (key.isBlank()) DrawHelpers.concat(index, "i") else key)
            }

            // The titles map in state is handed to resolveTitle unchanged, and this branch writes
            // nothing.
            1 -> return resolveTitle(arg, state.value as Map<*, *>)

            3 -> {
                val scope = arg as LazyListScope
                val colors = ThemeColors.colors
                // One item is emitted per entry of ThemeColors.colors, and the slot content gets
                // the same colors list plus this callback's state.
                scope.items(
                    colors.size,
                    null,
                    IndexLookupLambda(colors, 19),
                    composableLambdaInstance(-1091073711, true, SlotChipContent(colors, state, 0))
                        as @Composable LazyItemScope.(Int) -> Unit,
                )
                return Unit
            }

            4 -> {
                val scope = arg as LazyListScope
                // Emits a fixed count of 12 items, each drawn by RailRowLambda over the shared
                // state.
                ComposeModifiers.lazyItems(
                    scope,
                    12,
                    null,
                    composableLambdaInstance(-1787218783, true, RailRowLambda(state, 1)),
                    6,
                )
                return Unit
            }

            9 -> {
                state.value = arg as String
                return Unit
            }

            18 -> {
                val setter = ProfileSetter(7, state)
                // The setter is stored in the shared activeSetter before the same setter is
                // wrapped in the returned DisposeAction.
                activeSetter = setter
                return DisposeAction(CallbackAction(1, setter), 9)
            }

            20 -> {
                val index = arg as Int
                // Same key rule as branch 0 but for CatalogRail, so the two branches must change
                // together to keep keys consistent.
                val rail = (state.value as List<*>)[index] as CatalogRail
                var key: String = rail.categoryId
                if (key.isBlank()) {
                    val url = rail.chunk1Url
                    key = url.substringAfter('/', url).substringBefore('_')
                }
                return StringConcat.concat("rail_", if (key.isBlank()) DrawHelpers.concat(index, "i") else key)
            }

            else -> {
                // Mirrors the focus flag into state on each FocusState change.
                state.value = (arg as FocusState).isFocused
                return Unit
            }
        }
    }
}
