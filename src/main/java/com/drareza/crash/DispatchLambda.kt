package com.drareza.crash

import W4.PlaybackJsonEntry
import com.drareza.data.api.AcsApiService
import com.drareza.data.api.ContentApiService
import com.drareza.network.CronetApiClient
import com.drareza.network.DnsBootstrap
import com.drareza.player.DiagnosticVideoRenderer
import com.drareza.ui.screens.player.PlayerActivity
import app.navigation2.n_2
import app.navigation2.p_2
import app.navigation2.q
import app.navigation2.r_2
import app.state2.G_2
import app.state2.N_2
import app.state2.S_2
import app.state2.h_2

/** Shared function object; [variant] selects which lambda body runs. */
class DispatchLambda(private val variant: Int) : (Any?) -> Any? {

    /**
     * The cast on o depends on variant, so a value of the wrong type throws ClassCastException
     * instead of returning null.
     */
    override fun invoke(o: Any?): Any? {
        // Any variant outside 0..27 falls to the else branch, which expects a G_2.
        when (variant) {
            // Variants 0 to 11 return the delegate's result. Variants 12 and up change their
            // argument in place and return Unit.
            0 -> return CrashReportManager.formatEntry(o as Map.Entry<*, *>)
            1 -> return CrashReportManager.formatFrame(o as StackTraceElement)
            2 -> return CrashReportManager.describeEntry(o as Map.Entry<*, *>)
            3 -> return CrashReportManager.describeFrame(o as StackTraceElement)
            4 -> return AcsApiService.formatEntry(o as Map.Entry<*, *>)
            5 -> return ContentApiService.formatEntry(o as PlaybackJsonEntry)
            6 -> return CronetApiClient.formatValue(o as String)
            7 -> return DnsBootstrap.formatEntry(o as Map.Entry<*, *>)
            8 -> return DiagnosticVideoRenderer.formatFrame(o as StackTraceElement)
            9 -> return PlayerActivity.formatEntry(o as Map.Entry<*, *>)
            10 -> return PlayerActivity.describeError(o as Throwable)
            11 -> return PlayerActivity.formatError(o as Throwable)
            12 -> {
                val popUpTo = o as S_2
                popUpTo.a = true
                return Unit
            }
            13 -> {
                val argument = o as h_2
                val type = N_2.j
                val builder = argument.a
                builder.a = type
                builder.b = true
                // This runs after both builder fields are set. Only variant 13 sets b and makes
                // this call; 15 and 22 set the type alone.
                argument.a(null)
                return Unit
            }
            14 -> {
                val options = o as G_2
                options.a(n_2(3), 0)
                options.b = true
                return Unit
            }
            15 -> {
                val argument = o as h_2
                val type = N_2.j
                argument.a.a = type
                return Unit
            }
            16 -> {
                val argument = o as h_2
                val type = N_2.b
                argument.a.a = type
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
                val type = N_2.j
                argument.a.a = type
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
