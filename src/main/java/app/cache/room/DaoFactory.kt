/*
 * Builds a new instance on each invoke call, picking the class by kind. Kinds 0 to 8 map to
 * distinct classes, kind 6 ignores database, and any other value yields CacheDatabaseDao.
 */
package app.cache.room

import com.drareza.data.local.room.DrareZaRoomDatabase_Impl

/** Creates the DAO selected by [kind] for [database]. */
class DaoFactory(val database: DrareZaRoomDatabase_Impl, val kind: Int) : () -> Any {
    override fun invoke(): Any =
        when (kind) {
            0 -> JsonCacheDao(database)
            1 -> LiveChannelNameDao(database)
            2 -> RemoteConfigJsonDao(database)
            3 -> DatabaseHolder(database)
            4 -> JsonCacheLruDao(database)
            5 -> OffAirAudioSeenDao(database)
            6 -> TypefaceResolver(0)
            7 -> MetadataJsonCacheDao(database)
            8 -> StreamErrorDao(database)
            else -> CacheDatabaseDao(database)
        }
}
