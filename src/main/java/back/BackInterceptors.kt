package back

/**
 * Holder of the back interceptor of the screen in front. MainActivity.dispatchKeyEvent asks it
 * first on a BACK key-up; when it returns true the key goes no further.
 */
object BackInterceptors {
    @Volatile
    @JvmStatic
    var current: Interceptor? = null

    fun interface Interceptor {
        fun intercept(): Boolean
    }
}
