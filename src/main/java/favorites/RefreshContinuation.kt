/*
 * Refreshing only delegates to reloadFromLocal, without taking the mutex.
 */
package favorites

suspend fun ChannelWatchHistory.refresh() {
    reloadFromLocal()
}
