package app.navigation2

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.delay

/**
 * Startup countdown gate. Waits for [countdownSeconds] to reach zero,
 * records the version code, clears the preparing flag, then navigates to
 * [startRoute].
 */
internal class DelayedStartNavigationJob(
    private val navController: NavController,
    private val countdownSeconds: MutableState<Int>,
    private val preferences: SharedPreferences,
    private val isPreparing: MutableState<Boolean>,
    private val startRoute: MutableState<String>,
) {
    suspend fun run() {
        // Decrements once per second, so a start value of 3 waits about 3 s. A value of 0 or less
        // skips waiting.
        while (countdownSeconds.value > 0) {
            delay(1000)
            countdownSeconds.value--
        }
        // The flag is cleared before navigating, so startRoute is entered with isPreparing already
        // false.
        preferences.edit().putInt("prepared_version_code", 1000280).apply()
        isPreparing.value = false
        navController.navigate(startRoute.value) { launchSingleTop = true }
    }
}
