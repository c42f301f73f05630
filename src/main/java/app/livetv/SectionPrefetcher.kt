package app.livetv

import android.content.Context
import android.util.Log
import com.drareza.DrareZaApp
import dagger.hilt.android.EntryPointAccessors

/**
 * Asks the section prefetcher to prefetch the Live TV sections. Failures are
 * logged and otherwise ignored.
 */
internal fun prefetchSections(context: Context) {
    // Any exception from the entry point lookup or the prefetch is caught, so a failure never
    // reaches the caller.
    try {
        val component = EntryPointAccessors.fromApplication(
            context.applicationContext,
            DrareZaApp.AppEntryPoint::class.java
        )
        val sectionPrefetcher = component.liveSectionPrefetcher()
        sectionPrefetcher.prefetchOnTabEnter("livetv")
    } catch (e: Exception) {
        Log.w("LiveTvScreen", "Section prefetch failed", e)
    }
}
