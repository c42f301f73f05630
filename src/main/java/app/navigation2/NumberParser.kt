/*
 * Bundles many small navigation and UI callbacks into one function type, with `caseIndex` choosing
 * which one `invoke` runs. The cases set string navigation arguments, set pop-up and single-top
 * navigation options, mark pop-ups inclusive or not, pull a key from channels or items, test a
 * content type, or turn off focus. Each case casts `arg` to the one type it expects, so a
 * mismatched argument throws. Builder cases return Unit. Cases 7, 9, 11, 13, 17 and 21 build their
 * pop-up block by running a fresh `NumberParser` with the next index on the `PopUpToBuilder`.
 */
package app.navigation2

import androidx.compose.ui.focus.FocusProperties
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder
import com.drareza.data.model.LiveChannel
import app.home.ContinueWatchingItem
import app.home.LastWatchedItem

/**
 * `caseIndex` is fixed at construction. Values 0 to 28 have their own branch, and every other
 * value, negatives included, falls to the Pair branch at the end.
 */
class NumberParser(val caseIndex: Int) : (Any?) -> Any? {
    /**
     * The result is Unit for builder and focus cases and a real value only for cases 23 to 27 and
     * the else branch. Callers must know which case they built.
     */
    override fun invoke(arg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                // Cases 0 to 4 run the same steps and differ only in the value passed to
                // `argument.defaultValue` at the end: null in cases 0, 1 and 4, and an empty string in cases
                // 2 and 3.
                val argument = arg as NavArgumentBuilder
                val type: NavType<*> = NavType.StringType
                argument.type = type
                argument.nullable = true
                argument.defaultValue = null
                return Unit
            }
            1 -> {
                val argument = arg as NavArgumentBuilder
                val type: NavType<*> = NavType.StringType
                argument.type = type
                argument.nullable = true
                argument.defaultValue = null
                return Unit
            }
            2 -> {
                val argument = arg as NavArgumentBuilder
                val type: NavType<*> = NavType.StringType
                argument.type = type
                argument.nullable = true
                argument.defaultValue = ""
                return Unit
            }
            3 -> {
                val argument = arg as NavArgumentBuilder
                val type: NavType<*> = NavType.StringType
                argument.type = type
                argument.nullable = true
                argument.defaultValue = ""
                return Unit
            }
            4 -> {
                val argument = arg as NavArgumentBuilder
                val type: NavType<*> = NavType.StringType
                argument.type = type
                argument.nullable = true
                argument.defaultValue = null
                return Unit
            }
            5 -> {
                val options = arg as NavOptionsBuilder
                // Pops up to destination id 0, passing a `PopUpToRule` built with index 12 as the
                // builder block.
                options.popUpTo(0, PopUpToRule(12))
                return Unit
            }
            6 -> {
                val options = arg as NavOptionsBuilder
                options.popUpTo(0, HomeNavigation(8))
                return Unit
            }
            7 -> {
                val options = arg as NavOptionsBuilder
                // Case 8 sets `inclusive` on the nested builder, so "welcome" itself is removed as
                // well as everything above it.
                options.popUpTo("welcome") { NumberParser(8)(this) }
                // Stops a second copy of the target from being pushed when it is already on top of
                // the stack.
                options.launchSingleTop = true
                return Unit
            }
            8 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            9 -> {
                val options = arg as NavOptionsBuilder
                // Same shape as case 17: pop to destination id 0, made inclusive by the nested
                // case.
                options.popUpTo(0) { NumberParser(10)(this) }
                return Unit
            }
            10 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            11 -> {
                val options = arg as NavOptionsBuilder
                // Case 12 makes the pop inclusive, so the "preparing" entry is dropped too.
                options.popUpTo("preparing") { NumberParser(12)(this) }
                return Unit
            }
            12 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            13 -> {
                val options = arg as NavOptionsBuilder
                // Unlike case 21 it sets no single-top flag, but both pop "home" inclusively.
                options.popUpTo("home") { NumberParser(14)(this) }
                return Unit
            }
            14 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            15 -> {
                val options = arg as NavOptionsBuilder
                // Sets only the single-top flag and leaves the back stack untouched.
                options.launchSingleTop = true
                return Unit
            }
            16 -> {
                // The value is only checked by the cast and then dropped. Anything but a Long
                // throws.
                arg as Long
                return Unit
            }
            17 -> {
                val options = arg as NavOptionsBuilder
                options.popUpTo(0) { NumberParser(18)(this) }
                return Unit
            }
            18 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            19 -> {
                // Cases 19 and 20 are run directly, not through a nested `popUpTo` call in this
                // class.
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            20 -> {
                val popUpTo = arg as PopUpToBuilder
                // Case 20 is the only block here that sets `popUpTo.inclusive` to false. Cases 8, 10,
                // 12, 14, 18, 19 and 22 all set it to true.
                popUpTo.inclusive = false
                return Unit
            }
            21 -> {
                val options = arg as NavOptionsBuilder
                options.popUpTo("home") { NumberParser(22)(this) }
                return Unit
            }
            22 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            23 -> {
                val channel = arg as LiveChannel
                // Cases 23 and 25 give the same key, the channel's `streamId`.
                return channel.streamId
            }
            24 -> {
                val value = arg as String
                // Identity on strings. A null or non-String `arg` fails the cast.
                return value
            }
            25 -> {
                val channel = arg as LiveChannel
                return channel.streamId
            }
            26 -> {
                val item = arg as LastWatchedItem
                val contentType = item.contentType
                // The comparison is exact and case-sensitive. For example, "live" gives true,
                // while "Live", "vod" or a null type give false.
                return contentType == "live" || contentType == "247"
            }
            27 -> {
                val item = arg as ContinueWatchingItem
                return item.id
            }
            28 -> {
                val focus = arg as FocusProperties
                // Makes the receiving element unable to take focus.
                focus.canFocus = false
                return Unit
            }
            else -> {
                // For example, `Pair("abc", 1)` returns "abc", and a null first element returns
                // null. A first element that is not a CharSequence throws.
                val pair = arg as Pair<*, *>
                return pair.first as CharSequence?
            }
        }
    }
}
