package app.home

class ObserveStateCoroutine(private val owner: HomeViewModel) {
    suspend fun run() {
        // Suspends while hydrationEnabledState is collected; each value goes to CollectorHandler with tag 1.
        owner.hydrationEnabledState.collect(CollectorHandler(owner, 1))
    }
}
