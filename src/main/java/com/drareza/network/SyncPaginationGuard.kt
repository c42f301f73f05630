package com.drareza.network

/**
 * Helper for guarding sync pagination parameters.
 *
 * 1. Clamps page size to [1..100].
 * 2. Enforces a 20-page-per-sync-session ceiling.
 * 3. Detects and halts on cursor stalls (repeated cursor).
 * 4. Aborts on empty-items-with-non-null-cursor.
 */
object SyncPaginationGuard {

    /** Maximum page size cap. */
    const val MAX_PAGE_SIZE: Int = 100

    /** Maximum pages per sync session. */
    const val MAX_PAGES_PER_SESSION: Int = 20

    /** Coerce requested page size into [1..MAX_PAGE_SIZE] window. */
    fun coercePageSize(requested: Int): Int =
        requested.coerceIn(1, MAX_PAGE_SIZE)

    /**
     * Per-session sync state tracker. Tracks page count and cursor history to detect stalls
     * and enforce per-session page budget.
     */
    class Session(private val label: String) {
        private var pageCount = 0
        private val seenCursors = mutableSetOf<String?>()

        /**
         * Begin processing a page with the given cursor.
         * - Increments page counter.
         * - Aborts if pageCount > MAX_PAGES_PER_SESSION.
         * - Aborts if this cursor was already seen (stall detection).
         *
         * @param cursor The cursor value for this page.
         * @return PageDecision.Proceed if checks pass, PageDecision.Abort otherwise.
         */
        fun beginPage(cursor: String?): PageDecision {
            // The counter is incremented before the check, so 20 pages proceed and the 21st call
            // aborts, even if its cursor is new.
            pageCount++
            if (pageCount > MAX_PAGES_PER_SESSION) {
                return PageDecision.Abort(
                    "SyncPaginationGuard: $label exceeded $MAX_PAGES_PER_SESSION pages"
                )
            }

            // Null is tracked like any other cursor, so a second null cursor in one session counts
            // as a stall.
            if (cursor in seenCursors) {
                return PageDecision.Abort("SyncPaginationGuard: $label cursor stall (repeated cursor)")
            }
            // Only recorded when the page proceeds, so an aborted page's cursor is never added.
            seenCursors += cursor
            return PageDecision.Proceed
        }

        /**
         * Check if an empty page with non-null cursor is a contract violation.
         *
         * @param cursor The cursor for this page (non-null with empty items is an error).
         * @param itemCount Number of items in this page.
         * @return PageDecision.Proceed if no violation, PageDecision.Abort if violation detected.
         */
        fun checkEmptyWithCursor(cursor: String?, itemCount: Int): PageDecision {
            // Zero items with a null cursor proceeds as a normal last page, and any non-zero count
            // always proceeds.
            if (itemCount == 0 && cursor != null) {
                return PageDecision.Abort("SyncPaginationGuard: $label empty items with non-null cursor")
            }
            return PageDecision.Proceed
        }
    }

    /** Decision for whether to proceed with a sync page or abort. */
    sealed class PageDecision {
        /** Proceed with this page. */
        data object Proceed : PageDecision()

        /** Abort the sync with a reason. */
        data class Abort(val reason: String) : PageDecision()
    }
}
