/*
 * Maps an integer kind to one step of the navigation builder DSL, with its own table of kinds.
 * invoke casts its untyped argument to the builder type that kind expects and changes that
 * builder. Kinds 12 and 23 make a navigation argument a string. Every other kind pops the back
 * stack with a kind-specific configuration object: most pop up to the home route, kind 20 pops to
 * destination id 0, and unmatched kinds pop up to the welcome route.
 */
package app.navigation2

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.NavArgumentBuilder

/**
 * kind never changes after construction; no kind here casts to PopUpToBuilder, so none of them
 * suits use inside a popUpTo block.
 */
class HomeNavigationAction(
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * The argument must be NavArgumentBuilder for kinds 12 and 23, which do the same thing, and
     * NavOptionsBuilder for all others. A mismatch throws ClassCastException.
     */
    override fun invoke(builder: Any?) {
        // Branches are tested in order; e.g. kind 4 gives popUpTo("home", PopUpToRule(15)), while
        // kind 29 or -1 gives popUpTo("welcome", PopUpToRule(12)).
        when {
            // The configuration object becomes popUpTo's PopUpToBuilder block, so the settings it
            // applies are decided by its own code; only the route and the number vary here.
            kind == 0 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(5)) }
            kind == 1 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(12)) }
            kind == 2 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(24)) }
            kind == 3 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(20)) }
            kind == 4 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(15)) }
            kind == 5 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(19)) }
            kind == 6 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(8)) }
            kind == 7 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(9)) }
            kind == 8 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(17)) }
            kind == 9 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(1)) }
            kind == 10 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(19)) }
            kind == 11 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(13)) }
            // NavType.StringType makes the argument parsed and stored as a String.
            kind == 12 -> { val argument = builder as NavArgumentBuilder; argument.type = NavType.StringType }
            kind == 13 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(9)) }
            kind == 14 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(21)) }
            kind == 15 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(7)) }
            kind == 16 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(5)) }
            kind == 17 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(25)) }
            kind == 18 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(16)) }
            kind == 19 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(11)) }
            // Kind 20 alone uses the popUpTo overload with no route, passing id 0.
            kind == 20 -> { val options = builder as NavOptionsBuilder; options.popUpTo(0, PopUpToSpec(15)) }
            // After kind 20, the branches return to the home route for kinds 21 to 28, except kind
            // 23.
            kind == 21 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(2)) }
            kind == 22 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(28)) }
            // Repeats kind 12, so either number gives a string-typed argument.
            kind == 23 -> { val argument = builder as NavArgumentBuilder; argument.type = NavType.StringType }
            kind == 24 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(20)) }
            kind == 25 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(6)) }
            kind == 26 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(11)) }
            kind == 27 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(0)) }
            kind == 28 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(14)) }
            else -> { val options = builder as NavOptionsBuilder; options.popUpTo("welcome", PopUpToRule(12)) }
        }
        // The result is Unit; the only effect is the change made to the passed builder.
        return
    }
}
