/*
 * Picks a 600 or 2000 ms value and passes it with viewModel.queryText into the Z_2, D_2 and w_2
 * calls, ending in a SearchQueryCollector.
 */
package app.catalog2

import android.content.Context
import android.os.Build
import ads.flow.D_2
import ads.flow.Z_2
import ads.flow.w_2

internal class StartupDelayLoader(
    private val viewModel: SearchViewModel
) {
    suspend fun load() {
        // The preferences are read again on each load call.
        val preferences = viewModel.appContext
            .getSharedPreferences("drareza_prefs", Context.MODE_PRIVATE)
        Z_2.g(
            D_2(
                Z_2.h(
                    w_2(viewModel.queryText, 0),
                    // Legacy slow mode on API 25 and below waits longer between query updates.
                    if (
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ||
                        !preferences.getBoolean("legacy_slow_mode_enabled", true)
                    ) {
                        // Applies on API 26 and above, or when legacy_slow_mode_enabled is stored
                        // as false.
                        600L
                    } else {
                        // Reached only on API 25 or lower with the flag set or absent, because it
                        // defaults to true.
                        2000L
                    }
                ),
                1
            ),
            SearchQueryCollector(viewModel, null)
        )
    }
}
