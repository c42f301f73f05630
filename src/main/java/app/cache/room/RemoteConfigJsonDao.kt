package app.cache.room

import androidx.room.RoomDatabase

public abstract class RemoteConfigJsonDao(__db: RoomDatabase) {
    public val db: RoomDatabase = __db
    public val insertAdapter: EntityInsertAdapter = EntityInsertAdapter(6)

    /** The row of the "remote_config" key, the one the app stores. */
    public abstract suspend fun get(): RemoteConfigJsonEntity?

    public abstract suspend fun config(configKey: String): RemoteConfigJsonEntity?

    public abstract suspend fun saveConfig(entity: RemoteConfigJsonEntity)
}
