package com.drareza.network

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.LogHelper

/**
 * Logs uncaught coroutine exceptions without crashing the app.
 * Benign API errors get a short message; everything else is logged as an error.
 */
internal val networkCoroutineExceptionHandler: CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, throwable ->
        when (throwable) {
            is ApiException -> {
                // A benign API error logs only its message, with no stack trace. Any other
                // ApiException, and every other throwable, is logged at error level with its full
                // stack trace.
                if (throwable.isBenign()) {
                    LogHelper.logPrefixed("Benign API error: ", throwable.message, "NetworkCoroutine")
                } else {
                    Log.e("NetworkCoroutine", "Unhandled API exception in coroutine", throwable)
                }
            }
            else -> {
                Log.e("NetworkCoroutine", "Unhandled coroutine exception", throwable)
            }
        }
    }
