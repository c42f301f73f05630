/*
 * Declares one abstract getter per DAO, and a concrete subclass supplies the instances. Callers
 * obtain each DAO through this class rather than constructing it themselves.
 */
package com.drareza.data.local.room

import androidx.room.RoomDatabase
import dao.AdultContinueDao
import dao.DnsBootstrapJsonDao
import app.cache.room.JsonCacheDao
import dao.LiveChannelNamesDao
import app.cache.room.MetadataJsonCacheDao
import app.cache.room.OffAirAudioSeenDao
import app.cache.room.RemoteConfigJsonDao
import dao.StreamErrorAckDao
import dao.StreamFaultSuppressDao

/** Room database exposing the app's cache and state DAOs. */
abstract class DrareZaRoomDatabase : RoomDatabase() {
    /**
     * In DrareZaRoomDatabase_Impl each getter returns a lazily built instance, so repeated calls
     * give the same DAO.
     */
    abstract fun getJsonCacheDao(): JsonCacheDao

    abstract fun getMetadataJsonCacheDao(): MetadataJsonCacheDao

    abstract fun getRemoteConfigDao(): RemoteConfigJsonDao

    abstract fun getDnsBootstrapDao(): DnsBootstrapJsonDao

    abstract fun getLiveChannelNamesDao(): LiveChannelNamesDao

    abstract fun getOffAirAudioSeenDao(): OffAirAudioSeenDao

    abstract fun getStreamErrorAckDao(): StreamErrorAckDao

    abstract fun getStreamFaultSuppressDao(): StreamFaultSuppressDao

    abstract fun getAdultContinueDao(): AdultContinueDao
}
