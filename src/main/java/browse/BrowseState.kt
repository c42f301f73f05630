package browse

/**
 * Heavy browse state MainActivity releases while PlayerActivity is in front (onStop): release()
 * lets go of what can be rebuilt, clear() empties what is left.
 */
interface BrowseState {
    fun release()

    fun clear()
}
