/*
 * Keeps the most recent resolution records in memory as maps, oldest first, for diagnostics, plus
 * a volatile flag that is only stored and read.
 */
package com.drareza.network

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Thread-safe diagnostic log for the last [MAX_ENTRIES] DNS resolutions.
 */
object DohResolutionLog {
    private const val MAX_ENTRIES = 10
    private val entries = CopyOnWriteArrayList<Map<String, Any?>>()

    @Volatile
    private var hookActive: Boolean = false

    @JvmStatic
    fun record(hostname: String, ip: String?, method: String, latencyMs: Long, success: Boolean) {
        val entry = mapOf(
            "hostname" to hostname,
            "ip" to ip,
            "method" to method,
            "latency_ms" to latencyMs,
            "success" to success,
            "timestamp" to System.currentTimeMillis() / 1000.0,
        )

        // Adding and trimming under one lock keeps readers from seeing more than ten entries; the
        // eleventh record removes the entry at index 0.
        synchronized(entries) {
            entries.add(entry)
            while (entries.size > MAX_ENTRIES) {
                entries.removeAt(0)
            }
        }
    }

    fun getSnapshot(): List<Map<String, Any?>> = synchronized(entries) {
        entries.toList()
    }

    fun isHookActive(): Boolean = hookActive

    fun setHookActive(active: Boolean) {
        hookActive = active
    }
}
