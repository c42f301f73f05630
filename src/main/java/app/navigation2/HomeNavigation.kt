/*
 * Maps an integer kind to one step of the navigation builder DSL, so one class can stand in for
 * many different configuration lambdas. invoke casts its untyped argument to the builder type that
 * kind expects and changes that builder. 26 of the 30 branches pop the back stack up to the home
 * route, each with its own configuration object. Two branches set inclusive on a PopUpToBuilder,
 * one pops to the movie detail route, and one makes an argument a string. The only state is kind,
 * so an instance has the same effect on every call.
 */
package app.navigation2

import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder
import androidx.navigation.NavArgumentBuilder

/**
 * kind is fixed at construction and read on every call; any value outside 0 to 28, negatives
 * included, takes the else branch.
 */
class HomeNavigation(
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * Each kind expects its own argument type: PopUpToBuilder for 3 and 8, NavArgumentBuilder for
     * 12, NavOptionsBuilder otherwise. A mismatch throws ClassCastException.
     */
    override fun invoke(builder: Any?) {
        // Branches are tested in order and each kind matches only one; e.g. kind 5 gives
        // popUpTo("home") with PopUpToConfig(10), while kind 30 or -1 gives PopUpToRule(19).
        when {
            // The configuration object is passed as popUpTo's block on PopUpToBuilder, so its own
            // code decides what is set there; only the route and the number vary here.
            kind == 0 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(11)) }
            kind == 1 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(1)) }
            kind == 2 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(16)) }
            // The argument is already the PopUpToBuilder, so this kind fits inside a popUpTo
            // block: inclusive = true also removes the target destination, not only the entries
            // above it.
            kind == 3 -> { val popUpTo = builder as PopUpToBuilder; popUpTo.inclusive = true }
            kind == 4 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(25)) }
            kind == 5 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(10)) }
            kind == 6 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(6)) }
            kind == 7 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(10)) }
            // Same effect as kind 3.
            kind == 8 -> { val popUpTo = builder as PopUpToBuilder; popUpTo.inclusive = true }
            // The only branch whose route is not home: the movie detail route pattern, with its
            // {movieId} placeholder given exactly as written.
            kind == 9 -> { val options = builder as NavOptionsBuilder; options.popUpTo("movie_detail/{movieId}", PopUpToConfig(21)) }
            kind == 10 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(13)) }
            kind == 11 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(8)) }
            // Kind 12 sets the argument's type instead of targeting a route.
            kind == 12 -> { val argument = builder as NavArgumentBuilder; argument.type = NavType.StringType }
            // From here to the end, every branch again casts to NavOptionsBuilder and targets
            // home.
            kind == 13 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(14)) }
            kind == 14 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(23)) }
            kind == 15 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(0)) }
            kind == 16 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(22)) }
            kind == 17 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(3)) }
            kind == 18 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(23)) }
            kind == 19 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(20)) }
            kind == 20 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(14)) }
            kind == 21 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(26)) }
            kind == 22 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToSpec(8)) }
            kind == 23 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(29)) }
            kind == 24 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(12)) }
            kind == 25 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(9)) }
            kind == 26 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(18)) }
            kind == 27 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(13)) }
            kind == 28 -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToConfig(22)) }
            else -> { val options = builder as NavOptionsBuilder; options.popUpTo("home", PopUpToRule(19)) }
        }
        // The result is Unit; the only effect is the change made to the passed builder.
        return
    }
}
