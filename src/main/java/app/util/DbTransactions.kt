package app.util

import kotlinx.coroutines.delay

/** The suspending pause the splash effects of app/profile take before they navigate. */
object DbTransactions {
    suspend fun awaitDelay(millis: Long) {
        delay(millis)
    }
}
