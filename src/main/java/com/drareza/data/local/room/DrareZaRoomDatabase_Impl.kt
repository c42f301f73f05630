/*
 * Implements DrareZaRoomDatabase by building each DAO lazily around this database and telling Room
 * which tables exist. The same ten table names go to the invalidation tracker and to
 * clearAllTables, so a table added to the schema must be added to both lists. Opening is handed to
 * DrareZaDatabaseCallback, which can call initInvalidationTracker on a fresh connection. No
 * auto-migrations, migration specs or type converters are declared.
 */
package com.drareza.data.local.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import dao.AdultContinueDao
import dao.AdultContinueDao_Impl
import dao.DnsBootstrapJsonDao
import dao.DnsBootstrapJsonDao_Impl
import app.cache.room.JsonCacheDao
import dao.JsonCacheDao_Impl
import dao.LiveChannelNamesDao
import dao.LiveChannelNamesDao_Impl
import app.cache.room.MetadataJsonCacheDao
import dao.MetadataJsonCacheDao_Impl
import app.cache.room.OffAirAudioSeenDao
import dao.OffAirAudioSeenDao_Impl
import dao.OffAirSignalDedupeDao
import dao.OffAirSignalDedupeDao_Impl
import app.cache.room.DrareZaDatabaseCallback
import app.cache.room.RemoteConfigJsonDao
import dao.RemoteConfigJsonDao_Impl
import dao.StreamErrorAckDao
import dao.StreamErrorAckDao_Impl
import dao.StreamFaultSuppressDao
import dao.StreamFaultSuppressDao_Impl
import kotlin.reflect.KClass
import util.unsafeLazy

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class DrareZaRoomDatabase_Impl : DrareZaRoomDatabase() {
  /**
   * Each DAO is created on the first getter call and receives this database. By the Lazy contract
   * it keeps that instance afterwards.
   */
  private val _jsonCacheDao: Lazy<JsonCacheDao> = unsafeLazy { JsonCacheDao_Impl(this) }

  private val _metadataJsonCacheDao: Lazy<MetadataJsonCacheDao> = unsafeLazy {
      MetadataJsonCacheDao_Impl(this) }

  private val _remoteConfigDao: Lazy<RemoteConfigJsonDao> = unsafeLazy {
      RemoteConfigJsonDao_Impl(this) }

  private val _dnsBootstrapDao: Lazy<DnsBootstrapJsonDao> = unsafeLazy { DnsBootstrapJsonDao_Impl(this) }

  private val _liveChannelNamesDao: Lazy<LiveChannelNamesDao> = unsafeLazy {
      LiveChannelNamesDao_Impl(this) }

  private val _offAirAudioSeenDao: Lazy<OffAirAudioSeenDao> = unsafeLazy {
      OffAirAudioSeenDao_Impl(this) }

  private val _offAirSignalDedupeDao: Lazy<OffAirSignalDedupeDao> = unsafeLazy {
      OffAirSignalDedupeDao_Impl(this) }

  private val _streamErrorAckDao: Lazy<StreamErrorAckDao> = unsafeLazy {
      StreamErrorAckDao_Impl(this) }

  private val _streamFaultSuppressDao: Lazy<StreamFaultSuppressDao> = unsafeLazy {
      StreamFaultSuppressDao_Impl(this) }

  private val _adultContinueDao: Lazy<AdultContinueDao> = unsafeLazy { AdultContinueDao_Impl(this)
      }

  /**
   * Returns an empty list, so no schema change is migrated automatically.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> = mutableListOf()

  /**
   * Room asks for this delegate when opening the database, and passing this lets the callback
   * reach initInvalidationTracker.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate = DrareZaDatabaseCallback(this)

  /** Lets the open delegate set up the invalidation tracker on a newly opened connection. */
  internal fun initInvalidationTracker(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  /**
   * The two empty maps mean that no shadow tables and no views are tracked. Observers are notified
   * only for writes to the listed tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
      mutableMapOf(), mutableMapOf(), "json_cache", "metadata_json_cache", "remote_config_json",
      "dns_bootstrap_json", "live_channel_names", "off_air_audio_seen", "off_air_signal_dedupe",
      "stream_error_ack", "stream_fault_suppress", "adult_continue")

  public override fun clearAllTables() {
    // The first argument, false, is the foreign-key flag, so no foreign-key handling is requested
    // around the deletes.
    super.performClear(false, "json_cache", "metadata_json_cache", "remote_config_json", "dns_bootstrap_json", "live_channel_names", "off_air_audio_seen", "off_air_signal_dedupe", "stream_error_ack", "stream_fault_suppress", "adult_continue")
  }

  /**
   * Each DAO maps to an empty list, meaning none of them needs a type converter supplied when the
   * database is built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(JsonCacheDao::class, emptyList())
    _typeConvertersMap.put(MetadataJsonCacheDao::class, emptyList())
    _typeConvertersMap.put(RemoteConfigJsonDao::class, emptyList())
    _typeConvertersMap.put(DnsBootstrapJsonDao::class, emptyList())
    _typeConvertersMap.put(LiveChannelNamesDao::class, emptyList())
    _typeConvertersMap.put(OffAirAudioSeenDao::class, emptyList())
    _typeConvertersMap.put(OffAirSignalDedupeDao::class, emptyList())
    _typeConvertersMap.put(StreamErrorAckDao::class, emptyList())
    _typeConvertersMap.put(StreamFaultSuppressDao::class, emptyList())
    _typeConvertersMap.put(AdultContinueDao::class, emptyList())
    return _typeConvertersMap
  }

  /**
   * Empty, matching createAutoMigrations, so no AutoMigrationSpec class has to be provided.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Each getter reads its lazy field, so the first call constructs the DAO and later calls return
   * that same instance.
   */
  public override fun getJsonCacheDao(): JsonCacheDao = _jsonCacheDao.value

  public override fun getMetadataJsonCacheDao(): MetadataJsonCacheDao = _metadataJsonCacheDao.value

  public override fun getRemoteConfigDao(): RemoteConfigJsonDao = _remoteConfigDao.value

  public override fun getDnsBootstrapDao(): DnsBootstrapJsonDao = _dnsBootstrapDao.value

  public override fun getLiveChannelNamesDao(): LiveChannelNamesDao = _liveChannelNamesDao.value

  public override fun getOffAirAudioSeenDao(): OffAirAudioSeenDao = _offAirAudioSeenDao.value

  public override fun getStreamErrorAckDao(): StreamErrorAckDao = _streamErrorAckDao.value

  public override fun getStreamFaultSuppressDao(): StreamFaultSuppressDao = _streamFaultSuppressDao.value

  public override fun getAdultContinueDao(): AdultContinueDao = _adultContinueDao.value
}
