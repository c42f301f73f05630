package com.drareza.data.api

// =============================================================================
// EXCEPTIONS
// =============================================================================

/**
 * Thrown when server probe failed
 */
class StreamInitProbeFailedException(message: String) : Exception(message)
