package com.drareza.player

/** Attempt limit and backoff ladder for hard remints. */
object LiveHardRemintPolicy {
    const val MAX_ATTEMPTS = 5
    val BACKOFF_MS: LongArray = longArrayOf(5_000L, 15_000L, 30_000L, 30_000L, 30_000L)

    fun backoffBeforeAttemptMs(attemptIndex: Int): Long {
        val idx = attemptIndex.coerceAtLeast(0)
        // Negative indexes use the first step and indexes past the end repeat the last, so index 7
        // gives 30_000.
        return if (idx in BACKOFF_MS.indices) BACKOFF_MS[idx] else BACKOFF_MS.last()
    }

    fun canAttempt(attemptCountSoFar: Int): Boolean = attemptCountSoFar < MAX_ATTEMPTS

    /** After [attemptsAlreadyUsed] hard remints, delay before the next attempt, or null if ladder exhausted. */
    fun nextBackoffOrNull(attemptsAlreadyUsed: Int): Long? {
        // With MAX_ATTEMPTS 5, the fifth attempt (index 4) waits 30_000 ms and afterwards the
        // ladder returns null.
        if (!canAttempt(attemptsAlreadyUsed)) return null
        return backoffBeforeAttemptMs(attemptsAlreadyUsed)
    }
}
