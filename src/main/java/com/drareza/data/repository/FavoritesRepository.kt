package com.drareza.data.repository

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.drareza.data.model.LiveChannel
import org.json.JSONObject

private const val TAG = "FavoritesRepo"

/**
 * Repository for managing favorite channels
 * Stores favorites persistently in encrypted shared preferences, falling back to regular ones
 */
class FavoritesRepository(private val context: Context) {

    companion object {
        private const val PREFS_NAME = "favorites_prefs"
        private const val KEY_FAVORITES = "favorite_channels"
    }

    /**
     * Built lazily on first use, which is the init load below. Any exception while creating the
     * first store falls back to plain preferences under the same file name, so favorites can still
     * be read and written.
     */
    private val prefs: SharedPreferences by lazy {
        try {
            val masterKeyAlias = MasterKey.Builder(context).apply { setKeyScheme(MasterKey.KeyScheme.AES256_GCM) }.build()

            EncryptedSharedPreferences.create(context, PREFS_NAME, masterKeyAlias, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create encrypted prefs, using regular prefs", e)
            context.getSharedPreferences(PREFS_NAME, 0)
        }
    }

    /**
     * Keyed by streamId. Every update assigns a new map instead of mutating the current one, so
     * observers of favoriteChannels see each change.
     */
    private val _favoriteChannels: MutableStateFlow<Map<String, LiveChannel>> = MutableStateFlow(emptyMap<String, LiveChannel>())
    val favoriteChannels: StateFlow<Map<String, LiveChannel>> = _favoriteChannels.asStateFlow()

    init {
        loadFavorites()
    }

    private fun loadFavorites() {
        val json = prefs.getString(KEY_FAVORITES, null)
        // A missing or empty entry means no favorites, not an error.
        if (json.isNullOrEmpty()) {
            _favoriteChannels.value = emptyMap()
            return
        }

        try {
            val jsonObject = JSONObject(json)
            val map = mutableMapOf<String, LiveChannel>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A non-object entry throws here, and the catch below then leaves the whole map
                // empty.
                val channelJson = jsonObject.getJSONObject(key)
                map[key] = LiveChannel(
                    streamId = channelJson.optString("streamId"),
                    name = channelJson.optString("name"),
                    streamIcon = channelJson.optString("streamIcon"),
                    categoryId = channelJson.optString("categoryId"),
                    epgChannelId = channelJson.optString("epgChannelId"),
                    added = channelJson.optString("added")
                )
            }
            _favoriteChannels.value = map
        } catch (e: Exception) {
            Log.e(TAG, "Error loading favorites", e)
            _favoriteChannels.value = emptyMap()
        }
    }

    private fun saveFavorites() {
        val jsonObject = JSONObject()
        _favoriteChannels.value.forEach { (key, channel) ->
            jsonObject.put(key, JSONObject().apply {
                put("streamId", channel.streamId)
                put("name", channel.name)
                put("streamIcon", channel.streamIcon)
                put("categoryId", channel.categoryId)
                put("epgChannelId", channel.epgChannelId)
                put("added", channel.added)
            })
        }
        // apply() writes in the background; the in-memory map is already updated, so readers see
        // the change before it reaches disk.
        prefs.edit().putString(KEY_FAVORITES, jsonObject.toString()).apply()
    }

    /**
     * Check if a channel is favorite
     */
    fun isFavorite(channelId: String): Boolean {
        return _favoriteChannels.value.containsKey(channelId)
    }

    /**
     * Add channel to favorites
     */
    fun addFavorite(channel: LiveChannel) {
        // A channel without a streamId is ignored, because the id is the map key.
        val channelId = channel.streamId ?: return
        val currentMap = _favoriteChannels.value.toMutableMap()
        currentMap[channelId] = channel
        _favoriteChannels.value = currentMap
        saveFavorites()
    }

    /**
     * Remove channel from favorites
     */
    fun removeFavorite(channelId: String) {
        val currentMap = _favoriteChannels.value.toMutableMap()
        currentMap.remove(channelId)
        _favoriteChannels.value = currentMap
        saveFavorites()
    }

    /**
     * Toggle favorite status
     */
    fun toggleFavorite(channel: LiveChannel) {
        // Same null check as addFavorite, so a channel with no streamId is never toggled either
        // way.
        val channelId = channel.streamId ?: return
        if (isFavorite(channelId)) {
            removeFavorite(channelId)
        } else {
            addFavorite(channel)
        }
    }

    /**
     * Clear all favorites
     */
    fun clearAll() {
        _favoriteChannels.value = emptyMap()
        // Removes the key instead of writing an empty object; loadFavorites treats a missing entry
        // as empty.
        prefs.edit().remove(KEY_FAVORITES).apply()
    }
}
