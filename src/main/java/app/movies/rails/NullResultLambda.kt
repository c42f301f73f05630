package app.movies.rails

/**
 * Callback that does nothing and yields null.
 */
internal object NullResultLambda : () -> Any? {
    /**
     * Always returns null, for places that need a no-argument callback.
     */
    override fun invoke(): Any? = null
}
