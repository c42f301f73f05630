package app.browse

/** Route key for a rail. */
internal data class RailKey(val key: String) : NavKey {
    /**
     * Prints the raw key, for example "Rail(key=movies)".
     */
    override fun toString(): String = "Rail(key=$key)"
}
