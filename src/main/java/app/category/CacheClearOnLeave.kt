/*
 * Runs as the dispose step of a Compose DisposableEffect: when the effect leaves composition, it
 * resolves the app's Hilt entry point from the application context and asks the playback
 * repository to clear its cache, catching and logging any exception so disposal never throws.
 */
package app.category

import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import com.drareza.DrareZaApp
import dagger.hilt.android.EntryPointAccessors

class CacheClearOnLeave(private val context: Context, private val screen: Int) : DisposableEffectResult {
    override fun dispose() {
        // A screen value of 0 logs failures under the MoviesScreen tag, and any other value logs
        // them under SeriesScreen.
        when (screen) {
            0 -> try {
                val e = EntryPointAccessors.fromApplication(context.applicationContext, DrareZaApp.AppEntryPoint::class.java)
                e.playbackRepository().clearCache()
                e.userProfileRepository()
            } catch (e: Exception) { Log.w("MoviesScreen", "Cache clearing on leave failed", e) }
            else -> try {
                val e = EntryPointAccessors.fromApplication(context.applicationContext, DrareZaApp.AppEntryPoint::class.java)
                e.playbackRepository().clearCache()
                e.userProfileRepository()
            } catch (e: Exception) { Log.w("SeriesScreen", "Cache clearing on leave failed", e) }
        }
    }
}
