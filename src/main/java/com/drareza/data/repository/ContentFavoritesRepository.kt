/*
 * Keeps the user's favorite movies and series as two in-memory StateFlow lists, mirrored as JSON
 * arrays in a preferences file. That file is opened lazily on first access, encrypted when the
 * master key and encrypted preferences can be built, and plain otherwise. The constructor loads
 * both lists at once, and every change replaces the affected list and then writes that whole list
 * back. The type strings "movie" and "series" choose the list, and any other type is ignored by
 * every method.
 */
package com.drareza.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Repository for managing favorites for content (Movies and Series)
 */
class ContentFavoritesRepository(private val context: Context) {
    
    companion object {
        private const val TAG = "ContentFavoritesRepo"
        private const val PREFS_NAME = "content_favorites_prefs"
        private const val KEY_MOVIES = "favorite_movies"
        private const val KEY_SERIES = "favorite_series"
    }
    
    /**
     * Create encrypted SharedPreferences for secure storage
     */
    private val prefs: SharedPreferences by lazy {
        // If building the key or the encrypted file throws, the error is logged and a regular
        // private preferences file with the same name is used instead.
        try {
            val keyBuilder = MasterKey.Builder(context)
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            val masterKey = keyBuilder.build()

            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create encrypted prefs, using regular prefs", e)
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }
    
    /**
     * Each change assigns a new list instead of mutating the old one, so collectors of the public
     * flows receive a fresh value.
     */
    private val _favoriteMovies = MutableStateFlow<List<FavoriteContent>>(emptyList())
    val favoriteMovies: StateFlow<List<FavoriteContent>> = _favoriteMovies.asStateFlow()
    
    private val _favoriteSeries = MutableStateFlow<List<FavoriteContent>>(emptyList())
    val favoriteSeries: StateFlow<List<FavoriteContent>> = _favoriteSeries.asStateFlow()
    
    init {
        loadFavorites()
    }
    
    private fun loadFavorites() {
        _favoriteMovies.value = loadList(KEY_MOVIES)
        _favoriteSeries.value = loadList(KEY_SERIES)
    }
    
    private fun loadList(key: String): List<FavoriteContent> {
        // A missing key gives an empty list. If any entry is malformed or lacks id, type or name,
        // the whole list is dropped, not just that entry.
        val jsonStr = prefs.getString(key, null) ?: return emptyList()
        return try {
            val jsonArray = JSONArray(jsonStr)
            (0 until jsonArray.length()).map { i ->
                val obj = jsonArray.getJSONObject(i)
                FavoriteContent(
                    id = obj.getString("id"),
                    type = obj.getString("type"),
                    name = obj.getString("name"),
                    imageUrl = obj.optString("imageUrl", null),
                    addedAt = obj.optLong("addedAt", System.currentTimeMillis())
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading favorites for $key", e)
            emptyList()
        }
    }
    
    @Throws(JSONException::class)
    private fun saveList(key: String, list: List<FavoriteContent>) {
        val jsonArray = JSONArray()
        list.forEach { item ->
            val obj = JSONObject().apply {
                put("id", item.id)
                put("type", item.type)
                put("name", item.name)
                // A null imageUrl leaves the key out of the object, and loading reads the missing
                // key back as null through optString's default.
                put("imageUrl", item.imageUrl)
                put("addedAt", item.addedAt)
            }
            jsonArray.put(obj)
        }
        // apply() writes in the background, so the StateFlow already shows the change before it
        // reaches disk.
        prefs.edit().putString(key, jsonArray.toString()).apply()
    }
    
    @Throws(JSONException::class)
    fun addFavorite(type: String, id: String, name: String, imageUrl: String?) {
        val item = FavoriteContent(id, type, name, imageUrl)
        if (type.equals("movie")) {
            val current = _favoriteMovies.value.toMutableList()
            // An id that is already present is ignored. New items go to index 0, so each list is
            // kept newest first.
            if (current.none { it.id == id }) {
                current.add(0, item)
                _favoriteMovies.value = current
                saveList(KEY_MOVIES, current)
            }
        } else if (type.equals("series")) {
            val current = _favoriteSeries.value.toMutableList()
            if (current.none { it.id == id }) {
                current.add(0, item)
                _favoriteSeries.value = current
                saveList(KEY_SERIES, current)
            }
        }
    }
    
    @Throws(JSONException::class)
    fun removeFavorite(type: String, id: String) {
        if (type.equals("movie")) {
            // Removing an id that isn't present still rewrites the stored list, unchanged.
            val current = _favoriteMovies.value.filter { it.id != id }
            _favoriteMovies.value = current
            saveList(KEY_MOVIES, current)
        } else if (type.equals("series")) {
            val current = _favoriteSeries.value.filter { it.id != id }
            _favoriteSeries.value = current
            saveList(KEY_SERIES, current)
        }
    }
    
    fun isFavorite(type: String, id: String): Boolean {
        return if (type.equals("movie")) {
            _favoriteMovies.value.any { it.id == id }
        } else if (type.equals("series")) {
            _favoriteSeries.value.any { it.id == id }
        } else {
            false
        }
    }
    
    @Throws(JSONException::class)
    fun toggleFavorite(type: String, id: String, name: String, imageUrl: String?) {
        // The choice comes from the in-memory list. For example, if movie id "5" is already
        // present it is removed; otherwise it is added at the front.
        if (isFavorite(type, id)) {
            removeFavorite(type, id)
        } else {
            addFavorite(type, id, name, imageUrl)
        }
    }

    /**
     * Removes both keys instead of storing empty arrays, and loadList reads a missing key as an
     * empty list.
     */
    fun clearAll() {
        _favoriteMovies.value = emptyList()
        _favoriteSeries.value = emptyList()
        prefs.edit()
            .remove(KEY_MOVIES)
            .remove(KEY_SERIES)
            .apply()
    }
}
