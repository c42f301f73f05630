package com.drareza.network

import android.content.Context
import android.util.Log

/** The body of DnsBootstrap's engine-restart thread: rebuilds the Cronet engine so new resolver rules apply. */
object DnsBootstrapFetchCallback1 {
    private const val TAG = "DnsBootstrap"

    @JvmStatic
    fun restartEngine(reason: String, cronet: CronetManager, context: Context) {
        try {
            Log.i(TAG, "DNS rules differ from live engine after $reason \u2014 restarting Cronet to apply")
            cronet.restart(context)
        } catch (e: Exception) {
            Log.w(TAG, "engine restart after DNS refresh failed", e)
        }
    }
}
