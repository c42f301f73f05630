/*
 * Builds one of two cache objects for CronetImageLoader, chosen by mode. Mode 0 yields a
 * MemoryCache sized from the API level and a stored flag. Any other mode yields the image_cache
 * folder under the app's cache directory.
 */
package app.image

import android.content.Context
import android.os.Build
import java.io.File

class CacheFactory(private val loader: CronetImageLoader, private val mode: Int) : () -> Any {

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val context: Context = loader.context
                // If the flag was never stored, API 25 and below reads true and gets 410; API 26
                // and up never reads it and always gets 1638.
                val sharedPreferences = context.getSharedPreferences("drareza_prefs", 0)
                // Smaller memory cache on API 25 and below while legacy slow mode is on
                val size = if (
                    if (Build.VERSION.SDK_INT <= 25)
                        sharedPreferences.getBoolean("legacy_slow_mode_enabled", true)
                    else false
                ) 410 else 1638
                return MemoryCache(size)
            }
            else -> return File(loader.context.cacheDir, "image_cache")
        }
    }

}
