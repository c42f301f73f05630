package com.drareza.security

/**
 * Exposes secrets provided by the native drareza_keys library.
 */
object NativeKeys {
    /**
     * Runs on first access to NativeKeys, so the library loads before any external call.
     */
    init {
        System.loadLibrary("drareza_keys")
    }

    external fun getTmdbReadToken(): String
}
