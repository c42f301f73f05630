package com.drareza.data.api

/**
 * Thrown when polling times out
 */
class StreamInitTimeoutException(message: String) : Exception(message)
