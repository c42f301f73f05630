package com.drareza.crash

import androidx.navigation.NavType
import app.navigation2.PopUpToRule as n_2
import app.navigation2.PopUpToSpec as p_2
import app.navigation2.PopUpToRule as q
import app.navigation2.PopUpToConfig as r_2
import app.navigation2.a
import app.navigation2.b
import androidx.navigation.NavOptionsBuilder as G_2
import androidx.navigation.PopUpToBuilder as S_2
import androidx.navigation.NavArgumentBuilder as h_2

/** Shared function object; [variant] selects which lambda body runs. */
class DispatchLambda(private val variant: Int) : (Any?) -> Unit {

    /**
     * The cast on o depends on variant, so a value of the wrong type throws ClassCastException
     * instead of returning null.
     */
    override fun invoke(o: Any?) {
        // Any variant outside 0..27 falls to the else branch, which expects a G_2.
        when (variant) {
            // Variants 0 to 11 return the delegate's result. Variants 12 and up change their
            // argument in place and return Unit.
            // Variants 0 to 11 were formatter lambdas (map entries, stack frames, errors) that their classes
            // (CrashReportManager, AcsApiService, ContentApiService, CronetApiClient, DnsBootstrap,
            // DiagnosticVideoRenderer, PlayerActivity) keep inline; nothing builds them here.
            in 0..11 -> throw UnsupportedOperationException("DispatchLambda variant $variant is kept inline in its class")
            12 -> {
                val popUpTo = o as S_2
                popUpTo.a = true
                return Unit
            }
            13 -> {
                val argument = o as h_2
                val type = NavType.StringType
                argument.type = type
                argument.nullable = true
                // This runs after both builder fields are set. Only variant 13 sets b and makes
                // this call; 15 and 22 set the type alone.
                argument.defaultValue = null
                return Unit
            }
            14 -> {
                val options = o as G_2
                options.a(n_2(3), 0)
                options.launchSingleTop = true
                return Unit
            }
            15 -> {
                val argument = o as h_2
                val type = NavType.StringType
                argument.type = type
                return Unit
            }
            16 -> {
                val argument = o as h_2
                val type = NavType.ReferenceType
                argument.type = type
                return Unit
            }
            17 -> {
                val options = o as G_2
                // Variants 17 to 27 and the else branch all pass "home" and differ only in the
                // second argument.
                options.b("home", q(3))
                return Unit
            }
            18 -> {
                val options = o as G_2
                options.b("home", q(2))
                return Unit
            }
            19 -> {
                val options = o as G_2
                options.b("home", q(4))
                return Unit
            }
            20 -> {
                val options = o as G_2
                options.b("home", p_2(5))
                return Unit
            }
            21 -> {
                val options = o as G_2
                options.b("home", p_2(17))
                return Unit
            }
            22 -> {
                // Same body as variant 15.
                val argument = o as h_2
                val type = NavType.StringType
                argument.type = type
                return Unit
            }
            23 -> {
                val options = o as G_2
                options.b("home", r_2(7))
                return Unit
            }
            24 -> {
                val options = o as G_2
                options.b("home", r_2(4))
                return Unit
            }
            25 -> {
                val options = o as G_2
                options.b("home", p_2(27))
                return Unit
            }
            26 -> {
                val options = o as G_2
                options.b("home", p_2(24))
                return Unit
            }
            27 -> {
                val options = o as G_2
                options.b("home", q(27))
                return Unit
            }
            28 -> {
                val options = o as G_2
                // Unlike 14, this variant does not set b afterwards.
                options.a(r_2(17), 0)
                return Unit
            }
            else -> {
                val options = o as G_2
                options.b("home", q(16))
                return Unit
            }
        }
    }
}
