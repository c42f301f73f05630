package app.navigation2

import android.util.Log
import app.gate.AdbPlayGate
import com.drareza.data.repository.PlaybackSavesSyncCoordinator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Updates [AdbPlayGate.mainUiReady] for the current route and triggers
 * playback-state hydration on Home/My TV.
 */
internal class MainUiReadyGateJob(
    private val coordinator: PlaybackSavesSyncCoordinator,
    private val currentRoute: String?,
) {
    suspend fun run() {
        val r = currentRoute
        // The UI is ready whenever the route is not blocking. A null route is passed to
        // isBlockingRoute unchanged.
        val ready = !AdbPlayGate.isBlockingRoute(r)
        // Only log when the flag actually changes.
        if (AdbPlayGate.mainUiReady != ready) {
            AdbPlayGate.mainUiReady = ready
            Log.i(
                "AdbPlayGate",
                "mainUiReady=$ready pending=${AdbPlayGate.pending != null}",
            )
        }

        // Trigger playback-state hydration when Home or My TV is shown so
        // local overlays run against fresh data.
        if (r == "home" || r == "my_tv") {
            // Only hydration moves to IO. The gate flag above is updated on the caller's context.
            withContext(Dispatchers.IO) {
                NavHydrationJob(coordinator, r).run()
            }
        }
    }
}
