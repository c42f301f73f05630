package app.update

import kotlin.random.Random
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Launches [MidSessionUpdateCheck] on the checker's scope right away, then again every
 * 5 to 6 minutes while the calling coroutine stays active.
 */
class PeriodicUpdateLoop(private val checker: UpdateChecker) {

    suspend fun run() {
        val scope = checker.scope

        scope.launch { MidSessionUpdateCheck(checker).run() }

        // 5 minutes plus up to one minute of random jitter
        while (currentCoroutineContext().isActive) {
            // Range is 300,000 to 360,000 ms inclusive; for example, a draw of 42,500 waits 342.5
            // s.
            val delayMs = Random.nextLong(0L, 60_001L) + 300_000L
            val delaySeconds = delayMs / 1000
            delay(delayMs)
            // Runs go on the checker's scope, so a slow update never delays the next tick.
            scope.launch { MidSessionUpdateCheck(checker).run() }
        }
    }
}
