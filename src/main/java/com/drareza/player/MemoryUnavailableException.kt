/*
 * Defines an Exception subclass that passes an optional message and cause straight to Exception.
 */
package com.drareza.player

class MemoryUnavailableException(
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)
