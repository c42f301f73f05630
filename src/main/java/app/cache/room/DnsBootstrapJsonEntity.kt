/*
 * Four fields mirroring the dns_bootstrap_json columns cache_key, body, fetched_at, ttl_seconds.
 */
package app.cache.room

data class DnsBootstrapJsonEntity(
    val cacheKey: String,
    val body: String,
    val fetchedAt: Long,
    val ttlSeconds: Long
)
