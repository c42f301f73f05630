/*
 * Re-runs B2C initialization through the content repository; any Exception is logged as a warning,
 * not rethrown.
 */
package app.navigation2

import android.util.Log

internal class JailExitReinitJob(
    private val entryPoint: AppConstants,
) {
    suspend fun run() {
        try {
            val contentRepo = entryPoint.contentRepository()
            contentRepo.initializeB2C()
        } catch (e: Exception) {
            Log.w("DrareZaNavHost", "B2C re-init after jail exit failed", e)
        }
    }
}
