package app.home

class ObserveStateCoroutine(private val owner: HomeViewModel) {
    suspend fun run() {
        // Suspends while railsState is collected; each value goes to CollectorHandler with tag 1.
        owner.railsState.collect(CollectorHandler(owner, 1))
    }
}
