package app.cache.room

/**
 * Fields mirror dns_bootstrap_json columns one to one. None is nullable, matching the NOT NULL
 * constraints, and ttl_seconds is in seconds.
 */
data class DnsBootstrapJsonEntity(
    val cache_key: String,
    val body: String,
    val fetched_at: Long,
    val ttl_seconds: Long
)
