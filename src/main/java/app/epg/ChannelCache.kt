/*
 * Keeps an in-memory list of live channels along with a lazily built Moshi adapter for it. It can
 * also delete two legacy channel files from the app cache directory.
 */
package app.epg

import android.content.Context
import android.util.Log
import com.drareza.data.model.LiveChannel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.File
import java.lang.reflect.ParameterizedType

class ChannelCache(
    private val appContext: Context,
    private val moshi: Moshi,
) {
    /**
     * This is volatile so that other threads see the null written by clearMemoryCache.
     */
    @Volatile
    private var memoryChannels: List<LiveChannel>? = null

    private val channelListType: ParameterizedType =
        Types.newParameterizedType(
            List::class.java,
            LiveChannel::class.java,
        )

    private val cacheDir: File by lazy { appContext.cacheDir }

    private val channelAdapter: JsonAdapter<List<LiveChannel>> by lazy {
        moshi.adapter(channelListType)
    }

    /**
     * The list is set to null only when it holds at least one channel; an empty or absent list is
     * left unchanged.
     */
    fun clearMemoryCache() {
        val count = memoryChannels?.size ?: 0
        if (count > 0) {
            memoryChannels = null
        }
    }

    /** Browse cache clear (screens left, player entered): the in-memory channel list. */
    fun clearCache() = clearMemoryCache()

    /**
     * Each file is deleted only if it exists. If the first deletion throws, the second is skipped,
     * and the exception is only logged as a warning.
     */
    fun purgeLegacyDiskCache() {
        try {
            File(cacheDir, "live_channels.json").takeIf { it.exists() }?.delete()
            File(cacheDir, "live_channels_timestamp").takeIf { it.exists() }?.delete()
        } catch (e: Exception) {
            Log.w("ChannelCache", "Failed to purge legacy disk channel cache", e)
        }
    }
}
