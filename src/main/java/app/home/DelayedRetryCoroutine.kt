/*
 * Waits until catalogInvalidationBus has been quiet for 5 seconds, then passes the latest value to
 * CollectorHandler with tag 2.
 */
package app.home

import kotlinx.coroutines.flow.debounce

class DelayedRetryCoroutine(private val owner: HomeViewModel) {
    suspend fun run() {
        owner.catalogInvalidationBus.flow.debounce(5000)
            .collect(CollectorHandler(owner, 2))
    }
}
