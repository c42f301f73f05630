/*
 * Reloads by softly refreshing the existing rails.
 */
package app.category

internal suspend fun MoviesViewModel.reloadCoroutine() {
        softRefreshRails()
    }
