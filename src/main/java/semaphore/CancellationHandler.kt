package semaphore

/**
 * Releases the mutex on behalf of the continuation's owner when a waiting lock is cancelled.
 * With [kind] other than 0 the owner is recorded on the mutex before unlocking.
 */
class CancellationHandler(
    val mutex: MutexImpl,
    val continuation: CancellableContinuationWithOwner,
    val kind: Int
) : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
        when (kind) {
            0 -> mutex.unlock(continuation.owner)
            else -> {
                // The owner is stored before unlocking, so the mutex holds the same owner that
                // unlock is then given.
                MutexImpl.ownerUpdater.set(mutex, continuation.owner)
                mutex.unlock(continuation.owner)
            }
        }
    }
}
