package com.drareza.crash

import androidx.navigation.NavType
import app.navigation2.PopUpToRule
import app.navigation2.PopUpToSpec
import app.navigation2.PopUpToConfig
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import androidx.navigation.NavArgumentBuilder

/** Shared function object; [variant] selects which lambda body runs. */
class DispatchLambda(private val variant: Int) : (Any?) -> Unit {

    /**
     * The cast on builder depends on variant, so a value of the wrong type throws ClassCastException
     * instead of returning null.
     */
    override fun invoke(builder: Any?) {
        // Any variant outside 0..28 falls to the else branch, which expects a NavOptionsBuilder.
        when (variant) {
            // Variants 0 to 11 return the delegate's result. Variants 12 and up change their
            // argument in place and return Unit.
            // Variants 0 to 11 were formatter lambdas (map entries, stack frames, errors) that their classes
            // (CrashReportManager, AcsApiService, ContentApiService, CronetApiClient, DnsBootstrap,
            // DiagnosticVideoRenderer, PlayerActivity) keep inline; nothing builds them here.
            in 0..11 -> throw UnsupportedOperationException("DispatchLambda variant $variant is kept inline in its class")
            12 -> {
                val popUpTo = builder as PopUpToBuilder
                popUpTo.inclusive = true
                return Unit
            }
            13 -> {
                val argument = builder as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                // This runs after both builder fields are set. Only variant 13 sets nullable and makes
                // this call; 15 and 22 set the type alone.
                argument.defaultValue = null
                return Unit
            }
            14 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo(0, PopUpToRule(3))
                options.launchSingleTop = true
                return Unit
            }
            15 -> {
                val argument = builder as NavArgumentBuilder
                argument.type = NavType.StringType
                return Unit
            }
            16 -> {
                val argument = builder as NavArgumentBuilder
                argument.type = NavType.ReferenceType
                return Unit
            }
            17 -> {
                val options = builder as NavOptionsBuilder
                // Variants 17 to 27 and the else branch all pass "home" and differ only in the
                // second argument.
                options.popUpTo("home", PopUpToRule(3))
                return Unit
            }
            18 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToRule(2))
                return Unit
            }
            19 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToRule(4))
                return Unit
            }
            20 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToSpec(5))
                return Unit
            }
            21 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToSpec(17))
                return Unit
            }
            22 -> {
                // Same body as variant 15.
                val argument = builder as NavArgumentBuilder
                argument.type = NavType.StringType
                return Unit
            }
            23 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToConfig(7))
                return Unit
            }
            24 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToConfig(4))
                return Unit
            }
            25 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToSpec(27))
                return Unit
            }
            26 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToSpec(24))
                return Unit
            }
            27 -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToRule(27))
                return Unit
            }
            28 -> {
                val options = builder as NavOptionsBuilder
                // Unlike 14, this variant does not set launchSingleTop afterwards.
                options.popUpTo(0, PopUpToConfig(17))
                return Unit
            }
            else -> {
                val options = builder as NavOptionsBuilder
                options.popUpTo("home", PopUpToRule(16))
                return Unit
            }
        }
    }
}
