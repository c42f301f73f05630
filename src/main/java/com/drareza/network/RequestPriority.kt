package com.drareza.network

/**
 * Explicit request priority for Cronet calls.
 */
enum class RequestPriority(val cronetValue: Int) {
    /**
     * The numbers match Cronet's request priority constants, from IDLE 0 to HIGHEST 4. The value 1
     * is unused.
     */
    HIGHEST(4),    // Auth flow, update download
    MEDIUM(3),     // Catalog
    LOW(2),        // Telemetry, background
    IDLE(0);       // Update check

    companion object {
        /**
         * These are aliases for the same enum instances, so AUTH == HIGHEST.
         */
        val AUTH = HIGHEST
        val UPDATE_DOWNLOAD = HIGHEST
        val UPDATE_CHECK = IDLE
        val CATALOG = MEDIUM
        val TELEMETRY = LOW
        val BACKGROUND = TELEMETRY
    }
}
