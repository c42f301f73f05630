package dao

import app.cache.room.DnsBootstrapJsonEntity

/** Room DAO of dns_bootstrap_json (the persisted lldns host -> IP map). */
interface DnsBootstrapJsonDao {
    /** The row of the "lldns_map" key, or null when none is stored. */
    suspend fun get(): DnsBootstrapJsonEntity?

    suspend fun upsert(entity: DnsBootstrapJsonEntity)
}
