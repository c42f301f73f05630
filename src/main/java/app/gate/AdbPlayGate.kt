package app.gate

import android.content.Intent

/**
 * Whether the main UI is shown (MainUiReadyGateJob sets it on each route change), and a play request
 * waiting for it.
 */
object AdbPlayGate {
    @Volatile @JvmField var mainUiReady: Boolean = false
    @Volatile @JvmField var pending: Intent? = null

    /** No route yet, or one of the start's gate routes. */
    fun isBlockingRoute(route: String?): Boolean =
        route == null || route in setOf("welcome", "login", "preparing", "update", "renewing")
}
