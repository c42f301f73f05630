package app.settings2

import android.content.Context
import com.drareza.DrareZaApp.AppEntryPoint
import dagger.hilt.android.EntryPointAccessors

/**
 * Clears cached data through the app's entry point; failures are ignored.
 */
class CacheClearer(private val context: Context) {
    fun clear() {
        // Any exception is swallowed, so clear() never throws and a failure stays silent.
        try {
            // The entry point is always looked up through the application context, whatever
            // Context was passed in.
            val applicationContext = context.applicationContext
            EntryPointAccessors.fromApplication(applicationContext, AppEntryPoint::class.java)
                .cacheManager()
                .clear()
        } catch (e: Exception) {
        }
    }
}
